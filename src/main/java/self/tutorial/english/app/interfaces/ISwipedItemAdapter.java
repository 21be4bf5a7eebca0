/*
 * Adds swipe gestures for Primitive items to a list adapter. It provides a swipe mode value and
 * receives start, cancel, return and success notifications, each given the view and the item.
 */
package self.tutorial.english.app.interfaces;

import android.view.View;

import self.tutorial.english.app.model.general.Primitive;

public interface ISwipedItemAdapter extends IListAdapter {

	int getSwipedMode();
	void swipeStart(View view, Primitive item);
	void swipeCancel(View view, Primitive item);
	void swipeReturn(View view, Primitive item);
	void swipeSuccess(View view, Primitive item);
	
}
