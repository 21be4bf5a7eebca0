/*
 * Receives the accept or cancel outcome of a completion dialog.
 */
package self.tutorial.english.app.interfaces;

public interface IOperationCompletedDialogCallback {

	void operationAccept();
	void operationCancel();

}
