package self.tutorial.english.app.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;

/**
 * Lazily created singleton naming the user and the device for the server. Reads ContextService's
 * current activity at call time, so that activity must already be set.
 */
public class AccountService {
    /**
     * Used when the device has no account.
     */
    private static final String DEFAULT_ACCOUNT_NAME = "demo_user";

    private static AccountService instance;

    public static AccountService get() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /**
     * Name of the first account on the device, or "demo_user" when there is none. Never null.
     */
    public String getAccountName() {
        Context context = ContextService.get().getContext();
        Account[] accounts = AccountManager.get(context).getAccounts();
        return accounts.length > 0 ? accounts[0].name : DEFAULT_ACCOUNT_NAME;
    }

    /**
     * The device's ANDROID_ID, or "" when it has none. Never null.
     */
    public String getDeviceId() {
        Context context = ContextService.get().getContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
