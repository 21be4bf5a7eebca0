/*
 * Supplies a single dialog action label and receives that action or a cancel.
 */
package self.tutorial.english.app.interfaces;

public interface INotificationDialogCallback {

	String getActionText();
	void action();
	void cancel();

}
