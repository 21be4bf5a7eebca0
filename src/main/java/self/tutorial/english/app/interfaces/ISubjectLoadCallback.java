/*
 * Drives loading of a Subject. It supplies the subject, task and global ids, notification and
 * progress-bar options, and a holder view for the progress bar. It then receives varargs success,
 * an error message or a cancel.
 */
package self.tutorial.english.app.interfaces;

import android.view.ViewGroup;

import self.tutorial.english.app.model.general.Subject;

public interface ISubjectLoadCallback {

	boolean activeNotification();
	boolean withNotification();
	String getTaskId();
	void success(Object...objects);
	void error(String error);
    void cancel();
    Subject getSubject();
    boolean needProgressBar();
    ViewGroup getProgressHolder();
    int getGlobalId();
	
}
