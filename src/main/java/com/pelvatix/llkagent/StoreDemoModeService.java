/*
 * Runs a bound service that carries out the four IStoreDemoModeService calls for one calling
 * package. Each call first checks, through isCallingPackageVzwShowcase, that the binder caller's
 * uid includes the showcase package installed as a system app, and otherwise returns null or
 * false. Home-screen reads and writes go through LauncherUtils against the launcher favorites
 * provider, restore clears the launcher package's data, and data population adds email accounts
 * through EmailUtils. Errors are logged with the caller's pid and reported as null or false, so
 * exceptions do not pass back to the caller.
 */
package com.pelvatix.llkagent;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserManager;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StoreDemoModeService extends Service {
    private static final String TAG = "StoreDemoModeService";

    /**
     * A single Stub is returned to every binding client, and its methods run on binder threads, so
     * two calls can run at the same time.
     */
    private final IStoreDemoModeService.Stub mBinder = new IStoreDemoModeService.Stub() {
        @Override
        public String getHomeScreen() throws RemoteException {
            // The caller check has to come first, while Binder.getCallingUid still reports the
            // remote caller.
            if (!isCallingPackageVzwShowcase()) {
                return null;
            }

            ContentResolver resolver = getContentResolver();
            // Try-with-resources closes the cursor on every path; if the query returns null,
            // LauncherUtils.getHomeScreen throws, and that is logged and turned into a null
            // result.
            try (Cursor cursor = resolver.query(LauncherUtils.FAVORITES_URI,
                    LauncherUtils.COLUMNS_LAUNCHER, null, null, null)) {
                return LauncherUtils.getHomeScreen(cursor);
            } catch (Exception e) {
                Log.e(TAG, "Error in getHomeScreen from " + Binder.getCallingPid(), e);
            }

            return null;
        }

        @Override
        public boolean setHomeScreen(String homeScreen) throws RemoteException {
            if (!isCallingPackageVzwShowcase()) {
                return false;
            }

            try {
                // Passes the service itself as the Context whose ContentResolver applies the
                // batch.
                LauncherUtils.setHomeScreen(StoreDemoModeService.this, homeScreen);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Error in setHomeScreen from " + Binder.getCallingPid(), e);
            }

            return false;
        }

        @Override
        public boolean restoreHomeScreen() throws RemoteException {
            if (!isCallingPackageVzwShowcase()) {
                return false;
            }

            try {
                // Any exception, including an interruption while waiting for the clear to finish,
                // is reported as false without logging.
                return clearApplicationUserData("com.google.android.apps.nexuslauncher");
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean setDataPopulation(String dataPopulation) throws RemoteException {
            if (!isCallingPackageVzwShowcase()) {
                return false;
            }

            // The restriction state is read before anything changes, so the finally block can put
            // back exactly what was there.
            UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
            boolean hasDisallowModifyAccounts =
                    userManager.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
            try {
                // Temporarily lift the restriction so accounts can be added
                if (hasDisallowModifyAccounts) {
                    userManager.setUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
                }

                // Accounts are added in array order, and the first failure returns false; accounts
                // already added stay on the device.
                JSONArray jsonArray = new JSONObject(dataPopulation).getJSONArray("email_accounts");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (!EmailUtils.addAccount(StoreDemoModeService.this, jsonObject)) {
                        Log.e(TAG, "Error in setDataPopulation: could not add email account");
                        return false;
                    }
                }

                return true;
            } catch (Exception e) {
                Log.e(TAG, "Error in setDataPopulation from " + Binder.getCallingPid(), e);
            } finally {
                // Runs on every exit, including the early false return and exceptions, and
                // re-applies the restriction only when it was set on entry.
                if (hasDisallowModifyAccounts) {
                    userManager.setUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS, true);
                }
            }

            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Waits for the observer only when the clear request was accepted. Returns false if no
     * callback arrives within 10 seconds or the callback reports failure.
     */
    boolean clearApplicationUserData(String packageName) throws InterruptedException {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicBoolean removed = new AtomicBoolean();
        // The && chain waits on the latch only if the clear request was accepted, and reads the
        // result only after the callback has counted down. The AtomicBoolean carries the callback
        // thread's value to this thread.
        return activityManager.clearApplicationUserData(packageName, new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                removed.set(succeeded);
                countDownLatch.countDown();
            }
        }) && countDownLatch.await(10, TimeUnit.SECONDS) && removed.get();
    }

    /**
     * Must run inside the incoming binder call, because it relies on Binder.getCallingUid. Every
     * package sharing that uid is checked. The showcase must be a system (preloaded) app, as an app
     * that a user installs under its name is not.
     */
    boolean isCallingPackageVzwShowcase() {
        // A uid can be shared by several packages, so each package under the caller's uid is
        // checked.
        String[] packages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
        for (String pkg : packages) {
            if (pkg.equals("com.customermobile.preload.vzw") && isSystemApp(pkg)) {
                return true;
            }
        }

        Log.e(TAG, "The caller is not Vzw Showcase");
        return false;
    }

    /**
     * Reads the FLAG_SYSTEM bit from the installed application info, and reports false for a
     * package that is not installed.
     */
    private boolean isSystemApp(String packageName) {
        try {
            return (getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
