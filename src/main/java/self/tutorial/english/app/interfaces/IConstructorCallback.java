/*
 * Contract for a client of ConstructorItem work: it receives outcome notices, takes title updates,
 * and answers two display questions through the boolean methods.
 */
package self.tutorial.english.app.interfaces;

import self.tutorial.english.app.util.constructor.ConstructorItem;

/**
 * Every outcome callback receives the ConstructorItem it concerns.
 */
public interface IConstructorCallback {

	void next(ConstructorItem item);
	void success(ConstructorItem item);
	void incorrect(ConstructorItem item);
	void error(ConstructorItem item);
	void setTitle(String title);
	boolean isPartsVisible();
	boolean isTranslateForceVisible();
	
}
