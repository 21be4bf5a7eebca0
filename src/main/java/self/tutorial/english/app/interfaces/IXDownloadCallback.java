/*
 * Extends download callbacks with a source URL, a progress-bar option with its holder view, and
 * global and content ids.
 */
package self.tutorial.english.app.interfaces;

import android.view.ViewGroup;

public interface IXDownloadCallback extends IDownloadCallback {

	String getFileURL();
	ViewGroup getProgressHolder();
	boolean withProgressBar();
    int getGlobalId();
    int getContentId();

}
