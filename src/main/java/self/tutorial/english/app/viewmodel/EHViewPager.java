package self.tutorial.english.app.viewmodel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off. While off, touches are ignored; pages can still be
 * changed from code with setCurrentItem.
 */
public class EHViewPager extends ViewPager {

    protected boolean canSwipe = true;

    public EHViewPager(Context context) {
        super(context);
    }

    public EHViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves the touch to the page's own views.
        return canSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canSwipe && super.onTouchEvent(event);
    }
}
