/*
 * Feeds an integer-entry dialog its starting value and bounds, then receives the accepted value or
 * a cancel.
 */
package self.tutorial.english.app.interfaces;

public interface IDialogSetIntValueCallback {

	int getValue();
	int getMinValue();
	int getMaxValue();
	void operationAccept(int value);
	void operationCancel();
	
}
