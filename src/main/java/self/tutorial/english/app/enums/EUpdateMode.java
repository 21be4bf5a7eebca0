/*
 * Int codes for update settings: always (0), only on Wi-Fi (1), or only on mobile (2).
 */
package self.tutorial.english.app.enums;

/**
 * Настройка обновлений
 */
public final class EUpdateMode {
    public static final int ALWAYS = 0;
    public static final int ONLY_WIFI = 1;
    public static final int ONLY_MOBILE = 2;
}
