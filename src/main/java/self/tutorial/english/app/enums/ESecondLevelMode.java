/*
 * Eight second-level modes; NONE has ordinal 0 and DEFAULT ordinal 1.
 */
package self.tutorial.english.app.enums;

public enum ESecondLevelMode {
    NONE,
    DEFAULT,
    ALL,
    ENG,
    RUS,
    DICTIONARY,
    LEARN,
    KNOW
}
