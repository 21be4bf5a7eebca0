/*
 * Lets a screen shape its drawer menu. It reports whether dictionary and subject-page sections are
 * needed, prepares the DrawerMenuController, and handles item clicks and check changes, each with
 * the item and its view.
 */
package self.tutorial.english.app.interfaces;

import android.view.View;

import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

public interface IDrawerMenuCallback {

	boolean needDictionaryMenu();
	boolean needSubjectPageMenu();
	void prepare(DrawerMenuController controller);
	void onClick(DrawerMenuItem item, View view);
	void onCheck(DrawerMenuItem item, View view, boolean isChecked);

}
