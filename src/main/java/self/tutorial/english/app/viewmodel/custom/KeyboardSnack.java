package self.tutorial.english.app.viewmodel.custom;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The same keyboard as KeyboardView, shown in a popup along the bottom of the screen. The popup
 * takes no focus, so the field being typed into keeps it.
 */
public class KeyboardSnack extends PopupWindow {

    protected Activity activity;

    public KeyboardSnack(Activity activity) {
        super(new KeyboardView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
