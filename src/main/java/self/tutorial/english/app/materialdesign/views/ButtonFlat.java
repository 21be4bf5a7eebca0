/*
 * Keeps the button's opacity in step with its enabled state, both when it is built and on every
 * later setEnabled call.
 */
package self.tutorial.english.app.materialdesign.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Borderless text button. A disabled button is drawn faded.
 */
public class ButtonFlat extends AppCompatButton {

    public ButtonFlat(Context context) {
        // Passes null attrs so both constructors share the same style and opacity setup.
        this(context, null);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
        setAlpha(isEnabled() ? 1f : 0.4f);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
