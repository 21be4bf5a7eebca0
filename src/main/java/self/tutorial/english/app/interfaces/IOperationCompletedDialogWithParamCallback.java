/*
 * Receives a dialog's cancel, or an accept that carries one boolean option.
 */
package self.tutorial.english.app.interfaces;

public interface IOperationCompletedDialogWithParamCallback {

	void operationAccept(boolean withParam);
	void operationCancel();

}
