import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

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
public class HomeScreenTest {
    private ShowcaseClient client;
    private ContentResolver resolver;

    @Before
    public void bind() {
        client = ShowcaseClient.bind(ShowcaseClient.SHOWCASE);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Puts a row into the launcher: container, screen, cellX, cellY, spanX, spanY, itemType, then title and intent or the component. */
    private void put(int container, int screen, int x, int y, int spanX, int spanY, int itemType, String... text) {
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", x);
        values.put("cellY", y);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("itemType", itemType);
        if (itemType == 4) {
            values.put("appWidgetProvider", text[0]);
        } else {
            values.put("title", text[0]);
            values.put("intent", text[1]);
        }
        resolver.insert(LauncherProvider.FAVORITES, values);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(LauncherProvider.FAVORITES, new String[] {"container", "screen", "cellX",
                "cellY", "spanX", "spanY", "itemType", "title", "intent", "appWidgetProvider"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.add(cursor.getString(i));
                }
                rows.add(String.join(",", row));
            }
        }
        return rows;
    }

    @Test
    public void getHomeScreenExportsIconsHotseatAndWidgets() throws Exception {
        put(-100, 0, 1, 2, 1, 1, 0, "Phone", "#Intent;component=a.b/.Phone;end");
        put(-100, 2, 3, 4, 1, 1, 1, "Web", "http://example.com/");
        put(-101, 3, 3, 0, 1, 1, 0, "Mail", "#Intent;component=a.b/.Mail;end");
        put(-100, 1, 0, 1, 4, 2, 4, "a.b/.Clock");
        assertEquals("{\"type\":\"launcherConfiguration\",\"version\":1,\"dimensions\":{\"width\":5,\"height\":5},"
                + "\"numberOfPanels\":2,\"icons\":["
                + "{\"panel\":0,\"x\":1,\"y\":2,\"title\":\"Phone\",\"intent\":\"#Intent;component=a.b/.Phone;end\"},"
                + "{\"panel\":2,\"x\":3,\"y\":4,\"title\":\"Web\",\"intent\":\"http://example.com/\"},"
                + "{\"panel\":0,\"x\":3,\"y\":5,\"title\":\"Mail\",\"intent\":\"#Intent;component=a.b/.Mail;end\"}],"
                + "\"widgets\":[{\"panel\":1,\"x\":0,\"y\":1,\"width\":4,\"height\":2,\"component\":\"a.b/.Clock\"}]}",
                client.call("getHomeScreen"));
    }

    @Test
    public void setHomeScreenReplacesDesktopAndHotseat() throws Exception {
        put(-100, 0, 0, 0, 1, 1, 0, "Old", "old");
        put(-101, 0, 0, 0, 1, 1, 0, "OldDock", "old");
        put(7, 0, 0, 0, 1, 1, 0, "InFolder", "folder");
        assertEquals(true, client.call("setHomeScreen", Files.readString(Path.of("stubs/home.json"))));
        assertEquals(List.of(
                "7,0,0,0,1,1,0,InFolder,folder,null",
                "-100,0,0,0,1,1,0,Phone,#Intent;component=com.example.phone/.Main;end,null",
                "-100,1,2,3,1,1,0,Camera,#Intent;component=com.example.camera/.Main;end,null",
                "-101,1,1,0,1,1,0,Messages,#Intent;component=com.example.messages/.Main;end,null",
                "-100,0,0,1,4,2,4,null,null,com.example.clock/.ClockWidget"), rows());
    }

    @Test
    public void restoreHomeScreenLeavesTheLauncherEmpty() throws Exception {
        put(-100, 0, 1, 2, 1, 1, 0, "Phone", "phone");
        assertEquals(true, client.call("restoreHomeScreen"));
        assertEquals(List.of(), rows());
    }

    @Test
    public void setHomeScreenWithBadJsonAppliesNothing() throws Exception {
        put(-100, 0, 1, 2, 1, 1, 0, "Phone", "phone");
        assertEquals(false, client.call("setHomeScreen", "{\"icons\":[]}"));
        assertEquals(false, client.call("setHomeScreen", "{\"icons\":[{\"x\":1,\"y\":5}],\"widgets\":[]}"));
        assertEquals(List.of("-100,0,1,2,1,1,0,Phone,phone,null"), rows());
    }
}
