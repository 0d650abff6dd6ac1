import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.BadParcelableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinderContractTest {
    @Test
    public void callWithAnotherInterfaceTokenIsRefused() {
        ShowcaseClient client = ShowcaseClient.bind(ShowcaseClient.SHOWCASE);
        assertThrows(SecurityException.class, () -> client.transact("com.example.IOther", "getHomeScreen"));
    }

    @Test
    public void setHomeScreenWithDataAfterItsArgumentIsRefused() {
        ShowcaseClient client = ShowcaseClient.bind(ShowcaseClient.SHOWCASE);
        assertThrows(BadParcelableException.class, () -> client.call("setHomeScreen", "{}", "extra"));
    }

    @Test
    public void callerWithoutTheShowcasePackageGetsNothing() throws Exception {
        ShowcaseClient client = ShowcaseClient.bind("com.example.other");
        assertEquals(null, client.call("getHomeScreen"));
        assertEquals(false, client.call("setHomeScreen", "{\"icons\":[],\"widgets\":[]}"));
        assertEquals(false, client.call("restoreHomeScreen"));
        assertEquals(false, client.call("setDataPopulation", "{\"email_accounts\":[]}"));
    }

    @Test
    public void showcasePackageThatIsNoSystemAppGetsNothing() throws Exception {
        ShowcaseClient client = ShowcaseClient.bind(ShowcaseClient.SHOWCASE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(ShowcaseClient.SHOWCASE).applicationInfo.flags = 0;
        assertEquals(null, client.call("getHomeScreen"));
    }
}
