/*
 * Notified when speaking of a single Primitive item has ended.
 */
package self.tutorial.english.app.interfaces;

import self.tutorial.english.app.model.general.Primitive;

public interface ISpeakerCallback {

	void endOfSpeakingItem(Primitive item);
	
}
