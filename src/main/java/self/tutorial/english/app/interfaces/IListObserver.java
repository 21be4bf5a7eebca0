/*
 * Notified when a list adapter is ready, and supplies a scroll addon key string.
 */
package self.tutorial.english.app.interfaces;

public interface IListObserver {

	void adapterReady();
	String getScrollAddonKey();

}
