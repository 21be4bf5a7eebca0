/*
 * Adds swipe start, cancel, return and success notifications for IDictionaryItem entries to a list
 * adapter, with no swipe mode query.
 */
package self.tutorial.english.app.interfaces;

import android.view.View;

public interface ISwipedWordCardItemAdapter extends IListAdapter {

	void swipeStart(View view, IDictionaryItem item);
	void swipeCancel(View view, IDictionaryItem item);
	void swipeReturn(View view, IDictionaryItem item);
	void swipeSuccess(View view, IDictionaryItem item);
	
}
