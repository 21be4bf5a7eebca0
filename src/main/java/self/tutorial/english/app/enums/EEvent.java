/*
 * Event kinds: fragment loaded, activity stopped, recognizer dialog opened or closed, word added,
 * and text shown.
 */
package self.tutorial.english.app.enums;

public enum EEvent {
    FRAGMENT_LOADED,
    CONTENT_ACTIVITY_STOP,
    DIALOG_OPEN_RECOGNIZER,
    DIALOG_CLOSE_RECOGNIZER,
    WORD_ADD_TO_DICTIONARY,
    SHOW_TEXT
}
