/*
 * Receives custom keyboard input: typed characters as strings, backspace, initialisation and an
 * untyped completion result.
 */
package self.tutorial.english.app.interfaces;

public interface IKeyboardCallback {

	void callChar(String value);
	void callBackSpace();
	void keyboardInit();
	void keyboardCompleted(Object result);
	
}
