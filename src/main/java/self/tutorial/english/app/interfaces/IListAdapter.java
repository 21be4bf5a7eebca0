/*
 * Routes list item interactions from views: clicks, check toggles and scrolling. Long clicks are
 * split into a detection query and a separate call, each given the view and the Primitive item.
 */
package self.tutorial.english.app.interfaces;

import android.view.View;

import self.tutorial.english.app.model.general.Primitive;

public interface IListAdapter {

	void onClickItem(View view);
	void onCheckItem(View view);
	boolean isLongClickDetected(View view, Primitive item);
	void callLongClick(View view, Primitive item);
	void onScrollList();
	
}
