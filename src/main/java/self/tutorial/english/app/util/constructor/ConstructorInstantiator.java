/*
 * Picks one of four ConstructorItem kinds from two flags on the source phrase: keyboard or buttons
 * input, and hard or easy. For example, keyboard true and hard false gives
 * ConstructorItemKeyboardEasy. Controller and callback pass through unchanged;
 * ConstructorController supplies itself for both.
 */
package self.tutorial.english.app.util.constructor;

import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IConstructorItem;

public class ConstructorInstantiator {

    public static ConstructorItem instantiate(
        ConstructorController controller,
        IConstructorCallback callback,
        IConstructorItem source
    ) {
        // The keyboard flag is checked first, so the hard flag only chooses within the input
        // style.
        if (source.isConstructorKeyboard()) {
            if (source.isConstructorHard()) {
                return new ConstructorItemKeyboardHard(controller, callback, source);
            } else {
                return new ConstructorItemKeyboardEasy(controller, callback, source);
            }
        } else {
            if (source.isConstructorHard()) {
                return new ConstructorItemButtonsHard(controller, callback, source);
            } else {
                return new ConstructorItemButtonsEasy(controller, callback, source);
            }
        }
    }

}
