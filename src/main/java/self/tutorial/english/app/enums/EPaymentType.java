/*
 * Int codes telling a one-time purchase (0) from a subscription (1).
 */
package self.tutorial.english.app.enums;

public final class EPaymentType {
    public static final int PURCHASE = 0;
    public static final int SUBSCRIPTION = 1;
}
