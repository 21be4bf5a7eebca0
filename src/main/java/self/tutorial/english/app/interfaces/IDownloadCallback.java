/*
 * Configures a download task: its id, destination path and file name, notification and stream
 * options. It then receives success with varargs results, an error message, or a cancel.
 */
package self.tutorial.english.app.interfaces;

public interface IDownloadCallback {

	boolean activeNotification();
	boolean withNotification();
	boolean asStream();
	String getTaskId();
	String getDescFilePath();
	String getDescFileName();
	String getContentTitle();
	void success(Object...objects);
	void error(String error);
	void cancel();
	
}
