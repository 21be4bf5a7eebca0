/*
 * Base for services with required save, restore and clear state hooks and an optional init.
 */
package self.tutorial.english.app.service;

public abstract class ServiceOwner {
    protected String identity = ServiceOwner.class.getSimpleName();

    public void init() {
    }

    public abstract void restoreLastState();

    public abstract void saveCurrentState();

    public abstract void clearCurrentState();
}
