/*
 * Draws an image view with its content clipped to a rectangle whose corners are rounded by 10
 * units in both directions.
 */
package self.tutorial.english.app.viewmodel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView 
{
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10.0f, 10.0f, Path.Direction.CW);
        // Clipping must come before super.onDraw, because only drawing done after clipPath is
        // limited to the rounded shape. The path is rebuilt on each draw from the current size.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
