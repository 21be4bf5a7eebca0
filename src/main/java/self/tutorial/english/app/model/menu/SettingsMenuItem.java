/*
 * Builds a fixed Settings entry for the main menu; activating it starts OptionsActivity from the
 * current activity.
 */
package self.tutorial.english.app.model.menu;

import android.content.Intent;

import self.tutorial.english.OptionsActivity;
import self.tutorial.english.app.service.ContextService;

public class SettingsMenuItem extends MainMenuItem {

    /**
     * Sets id, name and description in code instead of loading them from a row.
     */
    public SettingsMenuItem() {
        this.id = -1;
        this.name = "Настройки";
        description = "настройки приложения";
    }

    @Override
    public void activate() {
        final Intent launchNewIntent = new Intent(ContextService.get().getActivity(), OptionsActivity.class);
        ContextService.get().getActivity().startActivity(launchNewIntent);
    }


}
