package self.tutorial.english.app.service;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

import self.tutorial.english.ActivityOwner;

public class HelpService {

    private static final String STATE_SHOWN = "HelpService_STATE_SHOWN_";

    /**
     * Resource ids of 0 or below mean "no text" and are passed on as null instead of being looked
     * up.
     */
    public static void showHelpView(Activity activity, View targetView, int title, int body, int position, String idRef){
        showHelpView(activity,
                     targetView,
                     title > 0 ? activity.getResources().getString(title) : null,
                     body > 0 ? activity.getResources().getString(body) : null,
                     position,
                     idRef
        );
    }

    /**
     * Shows the hint body in a snackbar whose button carries the title; it stays until that button
     * is tapped. Each idRef is shown once: the shown idRefs are remembered in the preferences.
     */
    public static void showHelpView(Activity activity, View targetView, String title, String body, int position, String idRef){
        if (body == null || PreferenceService.get().getBoolean(STATE_SHOWN + idRef) != null) return;

        PreferenceService.get().save(STATE_SHOWN + idRef, true);

        AlertService.showSnack(((ActivityOwner) activity).getSnackHolder(), body, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snackbar closes itself when its button is tapped.
            }
        }, Snackbar.LENGTH_INDEFINITE);
    }
}
