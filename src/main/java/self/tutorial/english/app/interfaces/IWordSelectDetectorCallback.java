/*
 * Receives a detected selection as its value and word array, or an empty result.
 */
package self.tutorial.english.app.interfaces;

public interface IWordSelectDetectorCallback {

	void detect(String value, String[] words);
	void empty();
	
}
