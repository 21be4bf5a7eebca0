/*
 * Receives screen orientation changes as an int orientation value.
 */
package self.tutorial.english.app.interfaces;

public interface IConfigurationObserver {

	void changeOrientation(int orientation);
	
}
