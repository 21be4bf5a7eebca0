/*
 * An ImageView that reads a tint colour from the TintWidget attributes when it is created and
 * applies it as a colour filter. changeColorFilter can be called later to apply any other colour,
 * but the color field is not updated by that call.
 */
package self.tutorial.english.app.viewmodel.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import self.tutorial.english.R;

public class TintImageView extends ImageView {

    protected int color;

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.parseAttributes(context, attrs);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.parseAttributes(context, attrs);
    }

    protected void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.TintWidget, 0, 0);

        // When the XML has no tintColor, the button_filter_default resource colour is used.
        this.color = a.getColor(R.styleable.TintWidget_tintColor, context.getResources()
                .getColor(R.color.button_filter_default));

        a.recycle();

        this.changeColorFilter(color);
    }

    public void changeColorFilter(int color) {
        // From API 17 the plain setColorFilter(int) overload is used. Earlier versions wrap the
        // colour in a SRC_ATOP PorterDuffColorFilter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.setColorFilter(color);
        } else {
            this.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }
    }
}
