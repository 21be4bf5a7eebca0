package self.tutorial.english.app.viewmodel.custom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import self.tutorial.english.R;

/**
 * On-screen English keyboard placed among the activity's views. Its keys (layout keyboard) call
 * the activity's onKeyboardClick, which hands them to KeyboardService.
 */
public class KeyboardView extends LinearLayout {

    /**
     * Inflated with the activity itself, so the keys' onClick finds the activity's method.
     */
    public KeyboardView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        LayoutInflater.from(activity).inflate(R.layout.keyboard, this, true);
    }
}
