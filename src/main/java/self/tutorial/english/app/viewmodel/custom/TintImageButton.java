/*
 * An ImageButton that tints its image with a colour read from the TintWidget attributes and
 * changes that tint whenever setEnabled is called. defaultColor keeps the colour read from the
 * attributes, so enable() can restore it after disable() has overwritten color with the inactive
 * colour.
 */
package self.tutorial.english.app.viewmodel.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import self.tutorial.english.R;

public class TintImageButton extends ImageButton {

    /**
     * The colour from the tintColor attribute, or button_filter_default when the attribute is
     * missing. Only parseAttributes writes it, and enable() copies it back into color.
     */
    protected int defaultColor;

    protected int color;

    public TintImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.parseAttributes(context, attrs);
    }

    public TintImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.parseAttributes(context, attrs);
    }

    /**
     * Both constructors call this right after super, so the tint is applied before the view is
     * used.
     */
    protected void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.TintWidget, 0, 0);

        // Without tintColor, button_filter_default is used.
        // defaultColor and color always start equal.
        defaultColor = a.getColor(R.styleable.TintWidget_tintColor, context.getResources()
                .getColor(R.color.button_filter_default));

        color = a.getColor(R.styleable.TintWidget_tintColor, context.getResources()
                .getColor(R.color.button_filter_default));

        // The TypedArray must be recycled once it has been read. Both colours are already copied
        // into fields by this point.
        a.recycle();

        changeColorFilter(color);
    }

    public void changeColorFilter(int color) {
        // From API 17 the single-argument setColorFilter is used. Older versions get an explicit
        // SRC_ATOP PorterDuff filter instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.setColorFilter(color);
        } else {
            this.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * After this runs, color no longer matches defaultColor until enable() is called.
     */
    private void disable() {
        color = getContext().getResources().getColor(R.color.button_filter_inactive);
        this.changeColorFilter(color);
    }

    private void enable() {
        color = defaultColor;
        changeColorFilter(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The state change comes first. Every call then applies a filter again, even when the
        // enabled state has not changed.
        super.setEnabled(enabled);
        if(!enabled) {
            disable();
        } else {
            enable();
        }
    }
}
