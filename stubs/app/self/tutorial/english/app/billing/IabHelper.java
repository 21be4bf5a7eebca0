/*
 * STAND-IN for the Google Play in-app billing helper (IabHelper talking to the Play Store's
 * IInAppBillingService), which cannot be had in this build. It keeps the calls the app makes and
 * always answers unpaid: setup succeeds, the inventory owns nothing, and every purchase flow ends
 * without a purchase, as billing unavailable (no store here). No key is checked and nothing is
 * charged.
 */
package self.tutorial.english.app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class IabHelper {

    private static final String TAG = "IabHelper";

    /** Billing response code when no store can take the purchase. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /** Billing response code for a product the user does not own. */
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // Answers arrive later on the main thread, as they do from the store.
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The store's public key would verify purchase signatures; the stand-in verifies nothing.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Log.d(TAG, "startSetup (stand-in)");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        finishUnavailable(sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        finishUnavailable(sku, listener);
    }

    /**
     * No store screen can be shown, so the flow ends as billing unavailable: no purchase.
     */
    private void finishUnavailable(String sku, final OnIabPurchaseFinishedListener listener) {
        Log.d(TAG, "purchase flow for " + sku + " (stand-in): billing unavailable");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable."), null);
            }
        });
    }

    /**
     * The inventory is always empty: the user owns nothing.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
                        new Inventory(new ArrayList<Purchase>()));
            }
        });
    }

    /**
     * Nothing is owned, so there is nothing to consume.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
            }
        });
    }

    /**
     * The stand-in starts no store activity, so no result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Drops answers not yet delivered.
     */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
