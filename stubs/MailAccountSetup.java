import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the mail app's account creation: the activity for its FORCE_CREATE_ACCOUNT intent
 * (a test source, never shipped). It adds the legacy IMAP account named by EMAIL, keeping
 * INCOMING, OUTGOING and USER as its user data, and finishes.
 */
public class MailAccountSetup extends Activity {
    static final String ACTION = "com.google.android.gm.email.FORCE_CREATE_ACCOUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle userData = new Bundle();
        for (String key : new String[] {"INCOMING", "OUTGOING", "USER"}) {
            userData.putString(key, intent.getStringExtra(key));
        }
        Account account = new Account(intent.getStringExtra("EMAIL"), "com.google.android.gm.legacyimap");
        AccountManager.get(this).addAccountExplicitly(account, null, userData);
        System.out.println("Mail app created " + account.name + ": INCOMING " + userData.getString("INCOMING")
                + ", OUTGOING " + userData.getString("OUTGOING"));
        finish();
    }
}
