/*
 * Controls a drawer menu: open, close, query its state, enable or disable it, plus scrolled-view
 * access.
 */
package self.tutorial.english.app.interfaces;

public interface IDrawerMenu extends IScrolledView {

	void openDrawer();
	void closeDrawer();
	boolean isDrawerOpen();
	void enable();
	void disable();
	
}
