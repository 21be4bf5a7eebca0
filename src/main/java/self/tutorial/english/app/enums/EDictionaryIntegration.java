package self.tutorial.english.app.enums;

/*
Интеграция словаря приложения, AbbyyLite, Google offline, Google online
 */
public final class EDictionaryIntegration {
    /**
     * These values must match the integer tags parsed in WordCardDialog.onClick.
     */
    public static final int DEFAULT = 0;
    public static final int ABBYY = 1;
    public static final int GOOGLE_OFFLINE = 2;
    public static final int GOOGLE_ONLINE = 3;
}
