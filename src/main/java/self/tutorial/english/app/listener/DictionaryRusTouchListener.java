/*
 * Handles touches on views that carry no Primitive tag and runs word detection at the touch point
 * when the finger is lifted. If no word is hit, the adapter gets an ordinary click. If a word is
 * hit, a constructor dialog opens for the model given at construction, with this listener as its
 * callback and a copy of all the adapter's models as its items. Every callback method here is
 * empty or returns false, so nothing comes back from the dialog.
 */
package self.tutorial.english.app.listener;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.ActivityOwner;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.detector.WordSelectDetector;
import self.tutorial.english.app.dialog.ConstructorDialog;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IWordSelectDetectorCallback;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.util.constructor.ConstructorItem;

public class DictionaryRusTouchListener implements View.OnTouchListener, IConstructorCallback {

	private Primitive model;

	private OwnerAdapter adapter;

	public DictionaryRusTouchListener(OwnerAdapter adapter, Primitive model){
		this.model = model;
		this.adapter = adapter;
	}

	@Override
	public boolean onTouch(final View v, MotionEvent ev) {

		// Views tagged with a Primitive are consumed without any handling; only views with no tag
		// or another kind of tag reach the switch.
		if(v.getTag()!=null &&  v.getTag() instanceof Primitive){
			return true;
		}

		switch (ev.getAction()) {

			case MotionEvent.ACTION_CANCEL: {return false;}

			case MotionEvent.ACTION_UP: {
				WordSelectDetector.detect(new IWordSelectDetectorCallback() {

					@Override
					public void empty() {
						if(adapter != null){
							adapter.onClickItem(v);
						}
					}

					@Override
					public void detect(String value, String[] words) {
						ActivityOwner activity = ContextService.get().getActivity();
						List<Primitive> models = adapter.getModels();
						// The adapter's models are copied into a new list, so the dialog does not
						// hold the adapter's own list.
						new ConstructorDialog(activity, true, true, DictionaryRusTouchListener.this, new ArrayList<IConstructorItem>(models)).show(model);
					}
				}, v, ev);

			}

			// ACTION_UP has no return of its own and falls through to here, so a release also
			// returns true.
			case MotionEvent.ACTION_MOVE: {
				return true;
			}
		}

		return true;
	}

	//#region implement IConstructorCallback

	@Override
	public void next(ConstructorItem item) {
	}

	@Override
	public void success(ConstructorItem item) {
	}

	@Override
	public void incorrect(ConstructorItem constructorItem) {
	}

	@Override
	public void error(ConstructorItem constructorItem) {
	}

	/**
	 * Both queries answer false for every item this listener is given.
	 */
	@Override
	public boolean isTranslateForceVisible() {
		return false;
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public boolean isPartsVisible() {
		return false;
	}

	//#endregion
}
