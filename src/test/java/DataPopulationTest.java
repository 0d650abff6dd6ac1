import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.UserManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataPopulationTest {
    private static final String TYPE = "com.google.android.gm.legacyimap";

    private ShowcaseClient client;
    private AccountManager accountManager;
    private String accounts;

    @Before
    public void bind() throws Exception {
        client = ShowcaseClient.bind(ShowcaseClient.SHOWCASE);
        accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        accounts = Files.readString(Path.of("stubs/accounts.json"));
    }

    private List<String> servers() {
        List<String> servers = new ArrayList<>();
        for (Account account : accountManager.getAccountsByType(TYPE)) {
            servers.add(account.name + " " + accountManager.getUserData(account, "INCOMING")
                    + " " + accountManager.getUserData(account, "OUTGOING"));
        }
        return servers;
    }

    @Test
    public void setDataPopulationAddsEachAccount() throws Exception {
        assertEquals(true, client.call("setDataPopulation", accounts));
        assertEquals(List.of(
                "ann@example.com gLegacyImap://ann:secret1@imap.example.com:993 smtp://ann:secret1@smtp.example.com:465",
                "bob@example.org gLegacyImap://bob:secret2@mail.example.org:143 smtp://bob:secret2@mail.example.org:587"),
                servers());
        assertEquals(false, userManager().hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
    }

    @Test
    public void existingAccountsStartNothing() throws Exception {
        accountManager.addAccountExplicitly(new Account("ann@example.com", TYPE), null, null);
        accountManager.addAccountExplicitly(new Account("bob@example.org", TYPE), null, null);
        assertEquals(true, client.call("setDataPopulation", accounts));
        assertEquals(List.of(), client.started);
    }

    @Test
    public void restrictionIsSetAgainAfterTheCall() throws Exception {
        userManager().setUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS, true);
        assertEquals(true, client.call("setDataPopulation", accounts));
        assertTrue(userManager().hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
    }

    @Test
    public void missingKeyStopsAndKeepsTheAccountsBefore() throws Exception {
        String missing = accounts.replace(", \"smtp_port\": 587", "");
        assertEquals(false, client.call("setDataPopulation", missing));
        assertEquals(1, accountManager.getAccountsByType(TYPE).length);
    }

    private UserManager userManager() {
        return RuntimeEnvironment.getApplication().getSystemService(UserManager.class);
    }
}
