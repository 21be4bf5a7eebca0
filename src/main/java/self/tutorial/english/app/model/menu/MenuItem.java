/*
 * Abstract common base that lets menu entries be handled as Subjects.
 */
package self.tutorial.english.app.model.menu;

import self.tutorial.english.app.model.general.Subject;

public abstract class MenuItem extends Subject {

}
