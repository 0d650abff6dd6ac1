/*
 * Adds an email account by starting the account-creation activity with server details taken from a
 * JSON object, then waits for the device account list to change. addAccount first looks for an
 * existing account of the legacy IMAP type with the same address and succeeds at once if it finds
 * one. Otherwise createIntent turns the JSON fields into incoming and outgoing server URIs carried
 * as intent extras.
 */
package com.pelvatix.llkagent;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Utility methods for handling emails.
 */
public class EmailUtils {
    /**
     * Returns true if a matching account already exists or an accounts-updated callback arrives
     * within 10 seconds, and false if there is no AccountManager or the wait times out. Any
     * accounts update releases the latch, not only one for this address.
     */
    public static boolean addAccount(Context context, JSONObject jsonObject) throws Exception {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager == null) {
            return false;
        }

        String emailAddress = jsonObject.getString("email_address");
        for (Account account : accountManager.getAccounts()) {
            if (account.type.equals("com.google.android.gm.legacyimap")
                    && account.name.equals(emailAddress)) {
                return true;
            }
        }

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        OnAccountsUpdateListener listener = accounts -> countDownLatch.countDown();
        try {
            // Passing false keeps the listener from firing immediately with the current accounts,
            // which would open the latch before the activity had run.
            accountManager.addOnAccountsUpdatedListener(listener, new Handler(Looper.getMainLooper()), false);
            context.startActivity(createIntent(jsonObject));
            return countDownLatch.await(10, TimeUnit.SECONDS);
        } finally {
            // Runs on success, on timeout and when startActivity or the JSON lookups throw, so no
            // listener stays registered.
            accountManager.removeOnAccountsUpdatedListener(listener);
        }
    }

    private static Intent createIntent(JSONObject jsonObject) throws Exception {
        String userInfo = jsonObject.getString("username") + ":" + jsonObject.getString("password");
        String emailAddress = jsonObject.getString("email_address");
        String displayName = jsonObject.getString("display_name");
        String incomingUri = new URI("gLegacyImap", userInfo,
                jsonObject.getString("imap_server"), jsonObject.getInt("imap_port"), null, null, null)
                .toASCIIString();
        String outgoingUri = new URI("smtp", userInfo,
                jsonObject.getString("smtp_server"), jsonObject.getInt("smtp_port"), null, null, null)
                .toASCIIString();

        Intent intent = new Intent("com.google.android.gm.email.FORCE_CREATE_ACCOUNT");
        // Started from the service's context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EMAIL", emailAddress);
        intent.putExtra("USER", displayName);
        intent.putExtra("INCOMING", incomingUri);
        intent.putExtra("OUTGOING", outgoingUri);
        return intent;
    }
}
