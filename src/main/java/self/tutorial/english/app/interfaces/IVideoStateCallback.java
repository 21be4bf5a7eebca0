/*
 * Declares no methods, so implementing it adds only a type.
 */
package self.tutorial.english.app.interfaces;

public interface IVideoStateCallback {

}
