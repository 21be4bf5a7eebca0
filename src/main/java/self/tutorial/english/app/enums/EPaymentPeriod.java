/*
 * Int codes for payment periods, rising from WEEK at 0 to YEAR at 4, so a larger code means a
 * longer period.
 */
package self.tutorial.english.app.enums;

public final class EPaymentPeriod {
    public static final int WEEK = 0;
    public static final int MONTH_1 = 1;
    public static final int MONTH_3 = 2;
    public static final int MONTH_6 = 3;
    public static final int YEAR = 4;
}
