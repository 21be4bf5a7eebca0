/*
 * Int codes placing the tab panel at the top (0) or bottom (1).
 */
package self.tutorial.english.app.enums;

public final class ETabPanelPosition {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
}
