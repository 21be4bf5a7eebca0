/*
 * Measures an image view so that it keeps the larger offered side and derives the other side from
 * the drawable's intrinsic aspect ratio.
 */
package self.tutorial.english.app.viewmodel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

class FixedCenterCropImageView extends ImageView 
{

    public FixedCenterCropImageView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        Drawable d = getDrawable();
        if (d != null) 
        {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, with a 400x300 drawable, a 1080x600 spec gives a height of
            // ceil(1080*300/400)=810, and a 600x1920 spec gives a width of
            // ceil(1920*400/300)=2560. Spec modes are ignored, so the result can exceed the
            // offered size.
            if(width >= height)
            {
                height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
            }
            else
            {
                width = (int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight());
            }
            setMeasuredDimension(width, height);
        } 
        else 
        {
            // Without a drawable the normal ImageView measurement applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
