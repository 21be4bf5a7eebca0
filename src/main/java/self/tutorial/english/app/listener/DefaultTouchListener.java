/*
 * Handles touches on list rows tagged with a Primitive. A press can become a delayed long click,
 * and a plain release reports a click to the adapter, then runs word detection at the touch point
 * and opens a word card for any word hit. The adapter is optional; without it only the word card
 * step runs. downTimeStamp links each press to its delayed long-click check, and longClicked links
 * that check to the release.
 */
package self.tutorial.english.app.listener;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

import self.tutorial.english.R;
import self.tutorial.english.app.detector.WordSelectDetector;
import self.tutorial.english.app.interfaces.IListAdapter;
import self.tutorial.english.app.interfaces.IWordSelectDetectorCallback;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.service.DictionaryIntegrationService;
import self.tutorial.english.app.service.PreferenceService;

public class DefaultTouchListener implements View.OnTouchListener {

	/**
	 * Delay in milliseconds before the long-click check runs; the check itself accepts any press
	 * lasting at least 100 ms less, so 600 ms by default.
	 */
	protected int longClickTimeout = 700;
	/**
	 * Start of the current press in epoch milliseconds; zero means no press is pending, and that
	 * stops the delayed long click from firing.
	 */
	protected long downTimeStamp = 0;
	/**
	 * Set when the pending long click fired, so the release that ends the press is not a tap.
	 */
	protected boolean longClicked = false;

	private IListAdapter adapter;

	public DefaultTouchListener(IListAdapter adapter){
		this.adapter = adapter;
	}

	public DefaultTouchListener(){
		this(null);
	}

	@Override
	public boolean onTouch(final View v, MotionEvent ev) {

		// Rows whose Primitive is inactive consume every event and do nothing.
		if(v.getTag()!=null && v.getTag() instanceof Primitive && !((Primitive) v.getTag()).isActive()){
			return true;
		}

		final Primitive model;

		if(v.getTag() instanceof Primitive)
			model = (Primitive) v.getTag();
		else
			model = null;

		switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN: {

				downTimeStamp = new Date().getTime();
				longClicked = false;

				// The long click is armed only when there is a row model and an adapter and the
				// adapter agrees; returning false then lets the view's own touch handling run too.
				if (model != null && this.adapter != null && this.adapter.isLongClickDetected(v,model)) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Fires only if no release, cancel or move has reset the timestamp
							// since the press.
							if (downTimeStamp > 0 && new Date().getTime() - downTimeStamp >= longClickTimeout - 100) {
								longClicked = true;
								adapter.callLongClick(v, model);
							}
						}
					}, longClickTimeout);
					return false;
				}
				return true;
			}

			case MotionEvent.ACTION_CANCEL: {
				downTimeStamp = 0;
				return false;
			}

			case MotionEvent.ACTION_UP: {
				downTimeStamp = 0;
				if (longClicked) {
					return true;
				}
				if (adapter != null) {
					adapter.onClickItem(v);
				}
				WordSelectDetector.detect(new IWordSelectDetectorCallback() {

					@Override
					public void empty() {

					}

					@Override
					public void detect(String value, String[] words) {

						DictionaryIntegrationService.get()
							.showWordCard(value, words);

						// The item is checked after a search only when that preference is on and
						// an adapter exists.
						if(PreferenceService.get().getBoolean(R.string.OPTION_LIST_CHECK_ITEM_AFTER_SEARCH)
							&& adapter != null){
							adapter.onCheckItem(v);
						}
					}
				}, v, ev);
				return true;
			}

			case MotionEvent.ACTION_MOVE: {

				// Any movement abandons the pending long click, so dragging a finger never turns
				// into one.
				this.downTimeStamp = 0;

				return true;
			}
		}

		return true;
	}
}
