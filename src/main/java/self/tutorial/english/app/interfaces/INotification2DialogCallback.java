/*
 * Supplies labels for three dialog actions and receives whichever action is chosen, or a cancel.
 */
package self.tutorial.english.app.interfaces;

public interface INotification2DialogCallback {

	String getAction1Text();
	String getAction2Text();
	String getAction3Text();
	void action1();
	void action2();
	void action3();
	void cancel();

}
