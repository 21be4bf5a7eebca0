/*
 * Int codes 0 to 2 for the know, learn and dictionary inspection modes.
 */
package self.tutorial.english.app.enums;

public final class EDictionaryInspectionMode {
    public static final int KNOW = 0;
    public static final int LEARN = 1;
    public static final int DICTIONARY = 2;
}
