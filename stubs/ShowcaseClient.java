import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.pelvatix.llkagent.StoreDemoModeService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the showcase app (com.customermobile.preload.vzw), the client that binds
 * StoreDemoModeService and calls it over its binder; a test source, never shipped. It is also the
 * start:
 *   mvn -q test -Dtest=ShowcaseClient -Dcalls="getHomeScreen setHomeScreen=stubs/home.json"
 * Each word is a method of IStoreDemoModeService, with =FILE for its JSON argument. It does
 * Android's part: the launcher stand-in, the caller's package on a uid of its own, the service's
 * lifecycle, and each call on a binder thread while the main thread runs the main looper and
 * starts the mail app stand-in for its intents.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseClient {
    static final String SHOWCASE = "com.customermobile.preload.vzw";
    static final String DESCRIPTOR = "com.pelvatix.llkagent.IStoreDemoModeService";
    /** The client's side of the contract: each method's code is FIRST_CALL_TRANSACTION + its index. */
    static final List<String> METHODS =
            List.of("getHomeScreen", "setHomeScreen", "restoreHomeScreen", "setDataPopulation");
    static final int CALLER_UID = 10100;

    private IBinder binder;
    /** The intents that the calls started, in order. */
    final List<Intent> started = new ArrayList<>();

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ShowcaseClient client = bind(SHOWCASE);
        for (String word : System.getProperty("calls", "").trim().split("\\s+")) {
            String[] call = word.split("=", 2);
            Object reply = call.length == 1 ? client.call(call[0]) : client.call(call[0], Files.readString(Path.of(call[1])));
            System.out.println(word + " -> " + reply);
        }
    }

    /** Installs the launcher stand-in and the caller's package as a preloaded (system) app, then binds the service. */
    static ShowcaseClient bind(String callerPackage) {
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(LauncherProvider.class).create(LauncherProvider.AUTHORITY);
        PackageInfo caller = new PackageInfo();
        caller.packageName = callerPackage;
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = callerPackage;
        caller.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(application.getPackageManager()).installPackage(caller);
        shadowOf(application.getPackageManager()).setPackagesForUid(CALLER_UID, callerPackage);
        ShadowBinder.setCallingUid(CALLER_UID);
        ShowcaseClient client = new ShowcaseClient();
        Intent intent = new Intent().setClassName(application, StoreDemoModeService.class.getName());
        client.binder = Robolectric.buildService(StoreDemoModeService.class, intent).create().get().onBind(intent);
        return client;
    }

    Object call(String method, String... args) throws Exception {
        return transact(DESCRIPTOR, method, args);
    }

    /** Writes the token and the arguments, transacts, and reads the exception header and the reply. */
    Object transact(String token, String method, String... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(token);
            for (String arg : args) {
                data.writeString(arg);
            }
            int code = IBinder.FIRST_CALL_TRANSACTION + METHODS.indexOf(method);
            FutureTask<Boolean> transaction = new FutureTask<>(() -> binder.transact(code, data, reply, 0));
            new Thread(transaction, "binder").start();
            Application application = RuntimeEnvironment.getApplication();
            while (!transaction.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent intent = shadowOf(application).getNextStartedActivity();
                if (intent != null) {
                    started.add(intent);
                    if (MailAccountSetup.ACTION.equals(intent.getAction())) {
                        Robolectric.buildActivity(MailAccountSetup.class, intent).setup();
                    }
                }
                Thread.sleep(10);
            }
            transaction.get();
            reply.readException();
            return method.equals("getHomeScreen") ? reply.readString() : reply.readBoolean();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
