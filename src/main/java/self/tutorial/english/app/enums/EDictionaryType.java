/*
 * Tells a plain word dictionary apart from an idioms collection.
 */
package self.tutorial.english.app.enums;

public enum EDictionaryType {
    DICTIONARY,
    IDIOMS
}
