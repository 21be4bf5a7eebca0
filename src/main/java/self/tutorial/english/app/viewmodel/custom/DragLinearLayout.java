package self.tutorial.english.app.viewmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertical list whose rows can be moved with the finger. A long press on a row's handle picks the
 * row up, it follows the finger, and on release it is put back among the children at the place it
 * was dropped, so getChildAt(i) then returns the rows in their new order.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * Pixels scrolled per move event while the finger is near an edge of the scroll view.
     */
    private static final int SCROLL_STEP = 20;

    protected ScrollView containerScrollView;

    /**
     * The row being moved, null when no drag is in progress.
     */
    protected View draggedView;

    /**
     * Y of the finger when the gesture began, in this layout's coordinates.
     */
    protected float downY;

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * The scroll view holding this layout; it is scrolled while a row is held near its top or
     * bottom edge.
     */
    public void setContainerScrollView(ScrollView scrollView) {
        this.containerScrollView = scrollView;
    }

    /**
     * Lets child be moved by a long press on dragHandle (which may be the child itself).
     */
    public void setViewDraggable(final View child, View dragHandle) {
        dragHandle.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startDrag(child);
                return true;
            }
        });
    }

    protected void startDrag(View child) {
        draggedView = child;
        draggedView.setAlpha(0.7f);
        // Drawn above the other rows while it moves over them (see getChildDrawingOrder).
        invalidate();
        // The scroll view must not take the gesture over while a row is held.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * The held row is drawn last; the others keep their order.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int dragged = draggedView != null ? indexOfChild(draggedView) : -1;
        if (dragged < 0) return i;
        if (i == childCount - 1) return dragged;
        return i >= dragged ? i + 1 : i;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released without moving: the event that is intercepted never reaches
                // onTouchEvent, so the row is put down here.
                if (draggedView != null) {
                    drop();
                    return true;
                }
                break;
        }
        // Once a row is picked up, the rest of the gesture comes to this layout.
        return draggedView != null || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                draggedView.setTranslationY(event.getY() - downY);
                scrollIfNearEdge(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drop();
                break;
        }
        return true;
    }

    protected void scrollIfNearEdge(MotionEvent event) {
        if (containerScrollView == null) return;
        int[] location = new int[2];
        containerScrollView.getLocationOnScreen(location);
        float y = event.getRawY() - location[1];
        int edge = containerScrollView.getHeight() / 8;
        if (y < edge) {
            containerScrollView.scrollBy(0, -SCROLL_STEP);
        } else if (y > containerScrollView.getHeight() - edge) {
            containerScrollView.scrollBy(0, SCROLL_STEP);
        }
    }

    /**
     * Puts the held row before the first other row whose middle lies below the held row's middle.
     */
    protected void drop() {
        View view = draggedView;
        draggedView = null;
        float center = view.getTop() + view.getTranslationY() + view.getHeight() / 2f;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View other = getChildAt(i);
            if (other != view && other.getTop() + other.getHeight() / 2f < center) {
                index++;
            }
        }
        view.setTranslationY(0);
        view.setAlpha(1f);
        removeView(view);
        addView(view, index);
    }
}
