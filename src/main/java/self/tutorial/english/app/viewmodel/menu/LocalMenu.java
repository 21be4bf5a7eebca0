/*
 * Extends the content menu: it hides the title header, gives each item a long-press popup, and
 * shows a one-time long-press hint. About 500 ms after rendering, the hint appears if the
 * preference flag is still set. Activating a subject here also activates it in the viewer's
 * content menu. Item views are stored on the Subject through its local-menu accessors, which
 * receive this menu.
 */
package self.tutorial.english.app.viewmodel.menu;

import android.os.Handler;
import android.view.View;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.INotificationDialogCallback;
import self.tutorial.english.app.interfaces.IScrolledView;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.service.ViewerService;

public class LocalMenu extends ContentMenu implements View.OnClickListener {

    public LocalMenu(Subject parent, IScrolledView view) {
        super(parent, view);
    }

    @Override
    public void modelsToView() {
        super.modelsToView();
        // выключаем заголовок
        ((IScrolledView)view).getContainer().findViewById(R.id.title_holder).setVisibility(View.GONE);
        // The no-argument Handler posts to the calling thread's looper, so this must run on a
        // looper thread. The preference is read when the delayed runnable runs, not when it is
        // posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(PreferenceService.get().getBoolean(R.string.OPTION_LOCAL_MENU_HELP_DEFAULT_VISIBLE)) {
                    // The message says "Use a long press on an item to open the menu", and the
                    // action button reads "Don't show".
                    AlertService.showNotificationDialog(ENDialogType.WARNING, "Используйте \"Долгое нажатие\" на элемент для вызова меню", new INotificationDialogCallback() {
                        @Override
                        public void action() {
                            // Only the action button clears the flag. Cancelling leaves it set, so
                            // the hint comes back the next time the menu is rendered.
                            PreferenceService.get().save(R.string.OPTION_LOCAL_MENU_HELP_DEFAULT_VISIBLE, false);
                        }

                        @Override
                        public void cancel() {}

                        @Override
                        public String getActionText() {
                            return "Не показывать";
                        }
                    });
                }
            }
        }, 500);
    }

    @Override
    public View getItemView(final Subject subject) {
        View view = super.getItemView(subject);
        view.findViewById(R.id.content_menu_item_container).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(subject, v);
                // Returning false reports the long click as not consumed, even though the popup
                // has been shown.
                return false;
            }
        });
        return view;
    }

    @Override
    public void activate(Subject subject, boolean animate) {
        super.activate(subject, animate);
        // Mirrors the activation into the viewer's content menu with the same subject and animate
        // flag, after this menu's own activation.
        ViewerService.get().getContentMenu().activate(subject, animate);
    }

    @Override
    protected void hideChilds(Subject subject, boolean animate) {
        // The caller's animate flag is ignored; children are always hidden without animation.
        super.hideChilds(subject, false);
    }

    @Override
    protected View getSavedView(Subject subject) {
        // The lookup passes this menu along with the subject, unlike the one-argument main-menu
        // accessor in MainMenu.
        return subject.getLocalMenuView(this);
    }

    @Override
    protected void setSavedView(Subject subject, View view) {
        subject.setLocalMenuView(view, this);
    }
}
