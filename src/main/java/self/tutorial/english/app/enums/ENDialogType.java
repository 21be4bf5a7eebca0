package self.tutorial.english.app.enums;

/*
Тип диалогового окна
 */
public enum ENDialogType {
    /**
     * NONE is the value for no dialog type.
     */
    NONE,
    INFO,
    ERROR,
    WARNING,
}
