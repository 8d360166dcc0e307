package com.fentenix.interfaces.authentactor;

import android.content.Context;

/**
 * The accounts that logged in on this device, kept in SharedPreferences under their user ID.
 */
public class AccountCacheHelper {

    private static final String PREFS_NAME = "fentenix_accounts";
    private static final AccountCacheHelper INSTANCE = new AccountCacheHelper();

    public static AccountCacheHelper getInstance() {
        return INSTANCE;
    }

    public void addOrUpdateAccount(Context context, AccountBean account) {
        if (account == null) {
            return;
        }
        // Keyed by user ID, so a later login of the same user replaces its entry. commit writes
        // synchronously on the caller's thread.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(account.getUserID(), account.toJson().toString()).commit();
    }
}
