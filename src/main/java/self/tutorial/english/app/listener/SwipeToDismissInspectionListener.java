/*
 * Turns a horizontal drag on a list row into a swipe that moves the row's word to another
 * inspection section, with a tap and a long press as the other gestures. The press records the
 * start point and may arm a delayed long click. Moves either hand the gesture back to the list on
 * vertical motion or drag the row's container while recolouring its background for the target
 * section. The release then decides between tap, swipe cancel and swipe success from position and
 * speed. The static helpers map the current section and drag direction to a target mode, colour,
 * text and direction.
 */
package self.tutorial.english.app.listener;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListView;

import java.util.Date;

import self.tutorial.english.R;
import self.tutorial.english.app.detector.WordSelectDetector;
import self.tutorial.english.app.enums.EDictionaryInspectionMode;
import self.tutorial.english.app.interfaces.ISwipedItemAdapter;
import self.tutorial.english.app.interfaces.IWordSelectDetectorCallback;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DictionaryIntegrationService;
import self.tutorial.english.app.service.PreferenceService;

public class SwipeToDismissInspectionListener implements View.OnTouchListener {

	/**
	 * These colours are read once, when the class is first loaded, so ContextService must already
	 * hold a context by then.
	 */
	public static int touchToDictionaryColor = ContextService.get().getResources().getColor(R.color.dragged_dictionary);
	public static int touchToLearnColor = ContextService.get().getResources().getColor(R.color.dragged_learn);
	public static int touchToKnowColor = ContextService.get().getResources().getColor(R.color.dragged_know);
	public static int defaultColor = ContextService.get().getResources().getColor(R.color.dragged_default);

	protected ListView listView;
	/**
	 * In pixels, a touch starting at or left of this x cannot start a drag.
	 */
	protected int leftIgnoreDistance = 50;
	/**
	 * Before a drag starts, 20 px of vertical travel gives up the gesture, while 15 px of
	 * horizontal travel starts the drag.
	 */
	protected int verticalDistanceForSwipe = 20;
	protected int horizontalDistanceForSwipe = 15;

	/**
	 * A release whose last per-move speed stays below this, with the row less than half out,
	 * cancels the swipe.
	 */
	protected int speedForCancelDragging = 10;

	protected boolean dragging = false;
	protected boolean canDragging = false;
	protected float touchX = 0;
	protected float touchY = 0;
	/**
	 * distanceX is the finger's current x offset from the press, and speedX is the change in that
	 * offset between the last two moves.
	 */
	protected float distanceX = 0;
	protected float firstDistanceX = 0;
	protected float speedX = 0;
	protected boolean draggedLeft = false;
	protected Interpolator interpolator = new AccelerateDecelerateInterpolator();
	/**
	 * Non-null once a drag has begun in this gesture, so that the release is treated as the end of
	 * a swipe and not as a tap.
	 */
	protected Primitive lastDragged;
	protected ISwipedItemAdapter callback;
	protected Primitive model;
	protected int longClickTimeout = 700;
	protected long downTimeStamp = 0;
	/**
	 * Set when the pending long click fired, so the release that ends the press is not a tap.
	 */
	protected boolean longClicked = false;

	public SwipeToDismissInspectionListener(ListView listView, ISwipedItemAdapter callback, Primitive model){
		this.listView = listView;
		this.callback = callback;
		this.model = model;
	}

	/**
	 * Builds the notice from the word and the section for the model's current swipe mode; an
	 * unknown mode leaves the section name empty.
	 */
	public static String resolveSwipeText(Primitive model){
		String temp = "";
		switch (model.getSwipeMode()){

			case EDictionaryInspectionMode.DICTIONARY: temp="словарь";break;
			case EDictionaryInspectionMode.LEARN: temp="выучить";break;
			case EDictionaryInspectionMode.KNOW: temp="знаю";break;
		}

		return "Слово \"" + model.getEng() + "\" перемещено в раздел " + temp;
	}

	/**
	 * Picks the colour from the section being viewed and the target mode. For example, when
	 * viewing LEARN with the model's target KNOW, this gives touchToKnowColor, and any other
	 * target gives touchToDictionaryColor. An unknown section gives defaultColor.
	 */
	public static int resolveSwipeColor(Primitive model, int swipedMode){
		int colorId = SwipeToDismissInspectionListener.defaultColor;

		switch (swipedMode){

			case EDictionaryInspectionMode.KNOW: {
				colorId = model.getSwipeMode() == EDictionaryInspectionMode.LEARN ? touchToLearnColor : touchToDictionaryColor;
				break;
			}

			case EDictionaryInspectionMode.LEARN: {
				colorId = model.getSwipeMode() == EDictionaryInspectionMode.KNOW ? touchToKnowColor : touchToDictionaryColor;
				break;
			}

			case EDictionaryInspectionMode.DICTIONARY: {
				colorId = model.getSwipeMode() == EDictionaryInspectionMode.KNOW ? touchToKnowColor : touchToLearnColor;
				break;
			}
		}

		return colorId;
	}

	/**
	 * Maps the sign of the drag to a target mode, with the swipe preference flipping the
	 * direction. For example, in KNOW with the preference 0, dist -30 gives 1 and dist +30 gives
	 * 2. Any other section gives 2.
	 */
	public static int resolveSwipeMode(float dist, int swipedMode) {
		switch (swipedMode){

			case EDictionaryInspectionMode.KNOW: { //ЗНАЮ
				return PreferenceService.get().getInteger(R.string.OPTION_DICTIONARY_SWIPE) == 0
						?
						(dist < 0 ? 1 : 2)
						:
						(dist < 0 ? 2 : 1);
			}

			case EDictionaryInspectionMode.LEARN: { //УЧИТЬ
				return PreferenceService.get().getInteger(R.string.OPTION_DICTIONARY_SWIPE) == 0
						?
						(dist < 0 ? 2 : 0)
						:
						(dist < 0 ? 0 : 2);
			}

			case EDictionaryInspectionMode.DICTIONARY: { //СЛОВАРЬ
				return PreferenceService.get().getInteger(R.string.OPTION_DICTIONARY_SWIPE) == 0
						?
						(dist < 0 ? 1 : 0)
						:
						(dist < 0 ? 0 : 1);
			}

			default: {
				return 2;
			}
		}
	}

	/**
	 * Gives +1 or -1 for the direction a row with this target mode moves in the viewed section,
	 * with the preference reversing it. For example, in KNOW with the preference 0, a target of 2
	 * gives 1. An unknown section gives 1.
	 */
	public static int resolveSwipeDirectionIndex(Primitive model, int swipedMode) {
		switch (swipedMode){
			case EDictionaryInspectionMode.KNOW: { //ЗНАЮ
				return PreferenceService.get().getInteger(R.string.OPTION_DICTIONARY_SWIPE) == 0
						?
						(model.getSwipeMode() == 2 ? 1 : -1)
						:
						(model.getSwipeMode() == 2 ? -1 : 1);
			}
			case EDictionaryInspectionMode.LEARN: { //УЧИТЬ
				return PreferenceService.get().getInteger(R.string.OPTION_DICTIONARY_SWIPE) == 0
						?
						(model.getSwipeMode() == 2 ? -1 : 1)
						:
						(model.getSwipeMode() == 2 ? 1 : -1);
			}
			case EDictionaryInspectionMode.DICTIONARY: { //СЛОВАРЬ
				return PreferenceService.get().getInteger(R.string.OPTION_DICTIONARY_SWIPE) == 0
						?
						(model.getSwipeMode() == 1 ? -1 : 1)
						:
						(model.getSwipeMode() == 1 ? 1 : -1);
			}
			default: {
				return 1;
			}
		}
	}

	@Override
	public boolean onTouch(final View v, MotionEvent ev) {

		// The view's tag must be a Primitive; this local model is the row's own, while the field
		// holds the one given at construction.
		final Primitive model = (Primitive) v.getTag();

		if(!model.isActive()){
			downTimeStamp = 0;
			return true;
		}

		switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN: {

				// Recomputed on each press, so a gesture starting near the left edge can never
				// drag.
				if(ev.getX() <= leftIgnoreDistance){
					canDragging = false;
				} else {
					canDragging = true;
				}

				this.speedX = 0;
				downTimeStamp = new Date().getTime();
				longClicked = false;
				touchX = ev.getX();
				touchY = ev.getY();

				// Same delayed long-click check as a plain touch: it fires only if nothing has
				// zeroed downTimeStamp for about 600 ms.
				if(callback.isLongClickDetected(v,model)){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (downTimeStamp > 0 && new Date().getTime() - downTimeStamp >= longClickTimeout - 100) {
								longClicked = true;
								callback.callLongClick(v, model);
							}
						}
					}, longClickTimeout);
					return false;
				}

				return true;
			}

			case MotionEvent.ACTION_CANCEL: {

				// The adapter hears of a cancel only if a drag had already begun.
				if(this.lastDragged != null){
					this.callback.swipeCancel(v, model);
				}

				downTimeStamp = 0;
				this.clear();
				return false;
			}

			case MotionEvent.ACTION_UP: {

				downTimeStamp = 0;

				if (longClicked) {
					return true;
				}

				// No drag happened, so the release is a tap: the adapter gets the click, then word
				// detection may open a word card.
				if (this.lastDragged == null) {
					callback.onClickItem(v);
					WordSelectDetector.detect(new IWordSelectDetectorCallback() {

						@Override
						public void empty() {

						}

						@Override
						public void detect(String value, String[] words) {

							DictionaryIntegrationService.get()
								.showWordCard(value, words);

							if(PreferenceService.get().getBoolean(R.string.OPTION_LIST_CHECK_ITEM_AFTER_SEARCH)){
								callback.onCheckItem(v);
							}
						}
					}, v, ev);
					return true;
				}

				else if (this.dragging) {

					// Cancels when the row is less than half out and moving slowly, or when the
					// last move went against the drag at more than 5 px. For example, with a width
					// of 600 and the container at 200 (under 250) and a speed of 4, the swipe is
					// cancelled.
					if(Math.abs(v.findViewById(R.id.dragged_container).getX()) < v.getWidth()/2 - 50 && Math.abs(speedX) < speedForCancelDragging
							||
						speedX/distanceX < 0 && Math.abs(speedX) > 5) {

						callback.swipeCancel(v, model);
						this.clear();
						return false;
					}

					// Records the side of the successful swipe before clear() resets the drag
					// state.
					draggedLeft = distanceX < 0;
					callback.swipeSuccess(v, model);
					this.clear();

				}

				return true;
			}

			case MotionEvent.ACTION_MOVE: {

				// Vertical travel before any drag gives the gesture to the list and drops the
				// pending long click.
				if(!dragging && Math.abs(ev.getY() - touchY) >= verticalDistanceForSwipe) {
					canDragging = false;
					downTimeStamp = 0;
					return false;
				}

				// Horizontal travel past the threshold starts the drag, but only if the press
				// began outside the left margin.
				if(canDragging && !dragging && Math.abs(ev.getX() - touchX) >= horizontalDistanceForSwipe) {
					if (model.isActive()) {
						dragging = true;
						distanceX = 0;
						speedX = 0;
						downTimeStamp = 0;
					}
				}


				if (dragging) {

					this.downTimeStamp = 0;

					// swipeStart is called again on every move while dragging, not just once.
					this.callback.swipeStart(v, model);
					this.lastDragged = model;

					// Keeps the ListView from taking the gesture for scrolling while the row is
					// dragged.
					listView.requestDisallowInterceptTouchEvent(true);

					// Cancel ListView's touch (un-highlighting the item)
					MotionEvent cancelEvent = MotionEvent.obtain(ev);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
							(ev.getActionIndex()<< MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					listView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();

					// The container follows the finger by its offset from the press point.
					v.findViewById(R.id.dragged_container).setX(ev.getX() - touchX);

					float speedXTemp = distanceX;
					distanceX = ev.getX() - touchX;
					if(firstDistanceX==0){
						firstDistanceX = distanceX;
					}
					// The speed is this move's offset minus the previous one; for example, going
					// from 40 to 52 gives 12.
					speedX = distanceX - speedXTemp;

					// The target mode is refreshed on every move, so reversing the drag switches
					// the section.
					model.setSwipeMode(resolveSwipeMode(distanceX, callback.getSwipedMode()));

					// The colour is applied in a posted task, after the mode set above has taken
					// effect.
					new Handler().post(new Runnable() {
						@Override
						public void run() {

							int colorId = resolveSwipeColor(model, callback.getSwipedMode());
							v.findViewById(R.id.dragged_background).setBackgroundColor(colorId);
						}
					});

					return true;
				}

				else return true;


			}

		}

		return true;
	}



	/**
	 * Resets the gesture state after a cancel or a release; firstDistanceX and distanceX keep
	 * their values.
	 */
	private void clear() {
		this.touchX = 0;
		this.touchY = 0;
		this.speedX = 0;
		this.canDragging = false;
		this.dragging = false;
		// A finished drag no longer counts, so the next release is a tap again.
		this.lastDragged = null;
		// This clears the swiped flag on the model given at construction, not on the tag's model.
		this.model.setSwiped(false);
	}
}
