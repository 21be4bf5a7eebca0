/*
 * Receives the chosen File together with a separate name string, or a cancel.
 */
package self.tutorial.english.app.interfaces;

import java.io.File;

public interface IFileSelectWithCustomNameCallback {

	void select(File selected, String name);
	void cancel();

}
