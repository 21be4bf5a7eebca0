/*
 * Gives a value dialog its default text, then receives the accepted value as an untyped Object or
 * a cancel.
 */
package self.tutorial.english.app.interfaces;

public interface IDialogSetValueCallback {

	String getDefaultValue();
	void operationAccept(Object value);
	void operationCancel();

}
