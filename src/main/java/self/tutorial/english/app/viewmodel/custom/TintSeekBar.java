/*
 * A SeekBar whose thumb drawable, not the whole bar, is tinted with a colour read from the
 * TintWidget attributes when the bar is constructed. The version check decides how the filter is
 * set, and on the oldest platforms no filter is set at all.
 */
package self.tutorial.english.app.viewmodel.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import self.tutorial.english.R;

public class TintSeekBar extends SeekBar {

    protected int color;

    public TintSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.parseAttributes(context, attrs);
    }

    public TintSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.parseAttributes(context, attrs);
    }

    protected void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.TintWidget, 0, 0);

        // When tintColor is absent, this falls back to the button_filter_default resource.
        this.color = a.getColor(R.styleable.TintWidget_tintColor, context.getResources()
                .getColor(R.color.button_filter_default));

        a.recycle();

        this.changeColorFilter(color);
    }

    /**
     * Only the thumb drawable gets the filter. The track and progress keep their own colours.
     */
    public void changeColorFilter(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            getThumb().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }
    }
}
