/*
 * Receives the File chosen in a file selection, or a cancel.
 */
package self.tutorial.english.app.interfaces;

import java.io.File;

public interface IFileSelectCallback {

	void select(File selected);
	void cancel();

}
