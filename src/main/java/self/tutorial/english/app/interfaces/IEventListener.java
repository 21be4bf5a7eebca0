/*
 * Receives an EEvent together with an untyped optionalData payload.
 */
package self.tutorial.english.app.interfaces;

import self.tutorial.english.app.enums.EEvent;

public interface IEventListener {

	void event(EEvent event, Object optionalData);
	
}
