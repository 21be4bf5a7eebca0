/*
 * Int codes for subject parsing: subtitle is 1, text is 2, and FAVORITE stands apart at 999.
 */
package self.tutorial.english.app.enums;

public final class ESubjectParsingType {
    public static final int SUBTITLE = 1;
    public static final int TEXT = 2;
    public static final int FAVORITE = 999;
}
