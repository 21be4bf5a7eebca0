package self.tutorial.english.app.enums;

public final class ESubjectType {
    /**
     * Codes 0 to 2 describe a subject's role.
     */
    public static final int FOLDER = 0; //фиктивная папка
    public static final int CONTAINER = 1; //контейнер для остальных предметов
    public static final int FRONTEND = 2; //предмет, доступный в браузере
}
