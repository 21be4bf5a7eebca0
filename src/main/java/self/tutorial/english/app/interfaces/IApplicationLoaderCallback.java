/*
 * Declares the callbacks an application loader reports to: an error message, completion, or
 * restart.
 */
package self.tutorial.english.app.interfaces;

public interface IApplicationLoaderCallback {

	void error(String error);
	void end();
	void restart();
	
}
