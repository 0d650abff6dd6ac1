import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Stand-in for the system's clearing of an app's data (a Robolectric shadow, named in
 * robolectric.properties): keeps Robolectric's record, removes the package's data (for the
 * launcher stand-in, its favorites) and then tells the observer, as the system does when done.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowClearAppData extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected void clearApplicationUserData(String packageName, IPackageDataObserver observer) {
        super.clearApplicationUserData(packageName, observer);
        if (packageName.equals(LauncherProvider.PACKAGE)) {
            RuntimeEnvironment.getApplication().getContentResolver().delete(LauncherProvider.FAVORITES, null, null);
        }
        try {
            observer.onRemoveCompleted(packageName, true);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
