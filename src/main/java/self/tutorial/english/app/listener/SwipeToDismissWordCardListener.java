/*
 * Turns horizontal drags on a dictionary list row into swipe gestures, and plain taps into word
 * selection. The row's tag supplies the item, and its dragged_container child is the part that
 * moves with the finger. On down the start point is recorded; on move the code decides whether a
 * rightward drag has begun, then follows the finger and takes the gesture away from the ListView;
 * on up it reports a tap, or it cancels or completes the swipe through the adapter callback.
 * Gesture state lives in fields shared across events, and clear() resets it.
 */
package self.tutorial.english.app.listener;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListView;

import self.tutorial.english.R;
import self.tutorial.english.app.detector.WordSelectDetector;
import self.tutorial.english.app.interfaces.IDictionaryItem;
import self.tutorial.english.app.interfaces.ISwipedWordCardItemAdapter;
import self.tutorial.english.app.interfaces.IWordSelectDetectorCallback;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DictionaryIntegrationService;

public class SwipeToDismissWordCardListener implements View.OnTouchListener {
    /**
     * Colors are read once when the class loads, so ContextService must already provide resources
     * before this class is first used.
     */
    public static int touchToLearnColor = ContextService.get().getResources().getColor(R.color.dragged_learn);
    public static int touchToKnowColor = ContextService.get().getResources().getColor(R.color.dragged_know);
    public static int defaultColor = ContextService.get().getResources().getColor(R.color.list_item_dictionary_translate);
    protected ISwipedWordCardItemAdapter callback;
    protected ListView listView;
    /**
     * Thresholds are in pixels, and speed is in pixels per move event.
     */
    protected int leftIgnoreDistance = 50;
    protected int verticalDistanceForSwipe = 20;
    protected int horizontalDistanceForSwipe = 15;
    protected int speedForCancelDragging = 10;
    protected boolean dragging = false;
    protected boolean canDragging = false;
    protected float touchX = 0;
    protected float touchY = 0;
    protected float distanceX = 0;
    protected float firstDistanceX = 0;
    protected float speedX = 0;
    protected boolean draggedLeft = false;
    protected IDictionaryItem model;
    /**
     * Non-null from the moment a drag takes over until clear(); on release it tells a tap (null)
     * apart from the end of a drag.
     */
    protected IDictionaryItem lastDragged;
    protected Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public SwipeToDismissWordCardListener(ListView listView, ISwipedWordCardItemAdapter callback, IDictionaryItem model) {
        this.listView = listView;
        this.callback = callback;
        this.model = model;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        final IDictionaryItem dictionaryItem = (IDictionaryItem) view.getTag();

        // Rows that cannot be swiped consume every event, so they react neither to drags nor to
        // taps.
        if (!dictionaryItem.isCanSwiped()) {
            return true;
        }

        final View draggedView = view.findViewById(R.id.dragged_container);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (dictionaryItem.isCanSwiped()) {
                    draggedView.setBackgroundResource(R.drawable.selector_default_state_pressed);
                }
                // event.getX() is relative to the row, so touches within 50 px of its left edge
                // never start a drag.
                if (event.getX() <= leftIgnoreDistance) {
                    canDragging = false;
                } else {
                    canDragging = true;
                }
                speedX = 0;
                touchX = event.getX();
                touchY = event.getY();

                return true;
            case MotionEvent.ACTION_MOVE:
                draggedView.setBackgroundColor(defaultColor);
                // Before a drag starts, 20 px of vertical movement or any leftward movement gives
                // up the gesture and returns false so the list can scroll, so drags can only begin
                // to the right.
                if (!dragging && (Math.abs(event.getY() - touchY) >= verticalDistanceForSwipe || event.getX() - touchX < 0)) {
                    canDragging = false;
                    return false;
                } else {
                    // A drag begins once the finger has moved at least 15 px to the right from a
                    // touch that started outside the left band.
                    if (canDragging && !dragging && Math.abs(event.getX() - touchX) >= horizontalDistanceForSwipe && dictionaryItem.isCanSwiped()) {
                        dragging = true;
                        distanceX = 0;
                        speedX = 0;
                    }

                    if (dragging) {
                        //on first move callback
                        callback.swipeStart(view, dictionaryItem);

                        //handle event to main listView
                        lastDragged = dictionaryItem;
                        // Stops the ListView from intercepting the rest of the gesture and sends
                        // it a copy of the event turned into a cancel, so it drops its own scroll
                        // or click tracking; the copy is recycled because MotionEvent.obtain takes
                        // it from a pool.
                        listView.requestDisallowInterceptTouchEvent(true);
                        MotionEvent motionEvent = MotionEvent.obtain(event);
                        motionEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        listView.onTouchEvent(motionEvent);
                        motionEvent.recycle();

                        // The offset is measured from the down point, and speedX is the change
                        // since the previous move: moving from 120 to 135 px gives speedX 15.
                        draggedView.setX((event.getX() - touchX));
                        float lastdx = distanceX;
                        distanceX = (event.getX() - touchX);
                        if (firstDistanceX == 0) {
                            firstDistanceX = distanceX;
                        }
                        speedX = distanceX - lastdx;


                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    break;
                }
            case MotionEvent.ACTION_UP:
                draggedView.setBackgroundColor(defaultColor);
                // No drag took over, so the release is a tap: the detector either finds words
                // under the touch and shows a word card, or reports empty and the row click is
                // passed on.
                if (lastDragged == null) {
                    WordSelectDetector.detect((new IWordSelectDetectorCallback() {
                        @Override
                        public void empty() {
                            callback.onClickItem(view);
                        }

                        @Override
                        public void detect(String value, String[] words) {
                            DictionaryIntegrationService.get().showWordCard(value, words);
                        }
                    }), view, event);
                } else if (dragging) {

                    // Cancels when the row sits less than half its width minus 50 px from the
                    // start with a slow last step, or when a last step of over 5 px points back
                    // toward the start. For an 800 px row, x 200 with speedX 4 cancels (200 < 350,
                    // 4 < 10), and x 300 with speedX -8 cancels because -8/300 is negative.
                    if ((Math.abs(view.findViewById(R.id.dragged_container).getX()) < view.getWidth() / 2 - 50 && Math.abs(speedX) < speedForCancelDragging) ||
                            ((speedX / distanceX) < 0 && Math.abs(speedX) > 5)) {
                        callback.swipeCancel(view, dictionaryItem);
                        clear();
                        return false;
                    }

                    // The offset can turn negative if the finger passes back to the left of the
                    // down point.
                    if (distanceX < 0) {
                        draggedLeft = true;
                    } else {
                        draggedLeft = false;
                    }

                    callback.swipeSuccess(view, dictionaryItem);
                    clear();
                    return true;
                }
                break;
            // When a parent takes the gesture away, a drag in progress is reported as cancelled.
            case MotionEvent.ACTION_CANCEL:
                draggedView.setBackgroundColor(defaultColor);
                if (lastDragged != null) {
                    callback.swipeCancel(view, dictionaryItem);
                }
                clear();
                return false;
        }
        return true;
    }

    /**
     * distanceX, firstDistanceX and draggedLeft are not reset here.
     */
    private void clear() {
        touchX = 0;
        touchY = 0;
        speedX = 0;
        canDragging = false;
        dragging = false;
        // A finished drag no longer counts, so the next release is a tap again.
        lastDragged = null;
    }
}
