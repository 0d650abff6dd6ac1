/*
 * Converts between rows of the launcher's favorites table and a JSON layout with "icons" and
 * "widgets" arrays. setHomeScreen builds a batch that deletes every row in containers -100 and
 * -101 and then inserts one row per JSON item, and sends it to the provider in one applyBatch
 * call. getHomeScreen walks a cursor whose columns are in COLUMNS_LAUNCHER order and produces the
 * JSON form. Items in container -101 are written as y 5 in JSON, and getIconValues maps y 5 back
 * to container -101, so the two directions share that convention.
 */
package com.pelvatix.llkagent;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods for updating the launcher data.
 */
public class LauncherUtils {
    static final Uri FAVORITES_URI = Uri.parse("content://com.google.android.apps.nexuslauncher.settings/favorites");
    /**
     * getHomeScreen reads columns by index in this exact order (cellX at 0 through itemType at 9),
     * so reordering or inserting names here changes what each index returns.
     */
    public static final String[] COLUMNS_LAUNCHER = {"cellX", "cellY", "title", "intent", "appWidgetProvider", "spanX", "spanY", "screen", "container", "itemType"};

    /**
     * The whole operation list is built before applyBatch runs, so malformed JSON or a missing
     * "icons" or "widgets" key throws before any row is deleted. The deletes come first in the
     * list so that the inserted rows are not removed by them.
     */
    public static void setHomeScreen(Context context, String homeScreen) throws Exception {
        JSONObject jsonObject = new JSONObject(homeScreen);
        JSONArray jsonIcons = jsonObject.getJSONArray("icons");
        JSONArray jsonWidgets = jsonObject.getJSONArray("widgets");

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(FAVORITES_URI)
                .withSelection("container=?", new String[] {Integer.toString(-100)}).build());
        operations.add(ContentProviderOperation.newDelete(FAVORITES_URI)
                .withSelection("container=?", new String[] {Integer.toString(-101)}).build());
        operations.addAll(createInsertOperations(jsonIcons, false));
        operations.addAll(createInsertOperations(jsonWidgets, true));
        context.getContentResolver().applyBatch("com.google.android.apps.nexuslauncher.settings", operations);
    }

    /**
     * Builds one JSON object per cursor row, sorting rows with itemType 4 into widgets and every
     * other row into icons. numberOfPanels holds the largest screen value seen on non-dock rows,
     * so rows on screens 0, 1 and 2 give 2, and an empty cursor gives 0.
     */
    public static String getHomeScreen(Cursor cursor) throws JSONException {
        if (cursor == null) {
            throw new NullPointerException("Cursor cannot be null");
        }
        JSONArray icons = new JSONArray();
        JSONArray widgets = new JSONArray();

        int maxPanel = 0;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            JSONObject jsonObject = new JSONObject();

            // Hotseat items are reported with y == 5
            boolean dockIcon = cursor.getInt(8) == -101;
            // Dock rows always get panel 0 whatever their screen column holds, so they never raise
            // maxPanel.
            int panelNumber = dockIcon ? 0 : cursor.getInt(7);
            jsonObject.put("panel", panelNumber);
            if (maxPanel < panelNumber) {
                maxPanel = panelNumber;
            }
            jsonObject.put("x", cursor.getInt(0));
            jsonObject.put("y", dockIcon ? 5 : cursor.getInt(1));

            int itemType = cursor.getInt(9);
            // Widgets keep their span and provider but no title or intent, and icons the reverse,
            // matching what getWidgetValues and getIconValues read back.
            if (itemType == 4) {
                jsonObject.put("width", cursor.getInt(5));
                jsonObject.put("height", cursor.getInt(6));
                jsonObject.put("component", cursor.getString(4));
                widgets.put(jsonObject);
            } else {
                jsonObject.put("title", cursor.getString(2));
                jsonObject.put("intent", cursor.getString(3));
                icons.put(jsonObject);
            }
        }

        JSONObject dimensions = new JSONObject();
        // Fixed at 5 by 5 whatever rows the cursor holds.
        dimensions.put("width", 5);
        dimensions.put("height", 5);

        JSONObject result = new JSONObject();
        result.put("type", "launcherConfiguration");
        result.put("version", 1);
        result.put("dimensions", dimensions);
        result.put("numberOfPanels", maxPanel);
        result.put("icons", icons);
        result.put("widgets", widgets);
        // JSONObject escapes "/" as "\/", and this regex, which matches a backslash followed by a
        // slash, undoes that so values such as intent URIs and component names come out with plain
        // slashes.
        return result.toString().replaceAll("\\\\/", "/");
    }

    /**
     * Widgets are always placed in container -100, so a widget can never land in the dock through
     * this path.
     */
    static ContentValues getWidgetValues(JSONObject jsonObject) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("itemType", 4);
        values.put("container", -100);
        values.put("screen", jsonObject.getInt("panel"));
        values.put("cellX", jsonObject.getInt("x"));
        values.put("cellY", jsonObject.getInt("y"));
        values.put("spanX", jsonObject.getInt("width"));
        values.put("spanY", jsonObject.getInt("height"));
        values.put("appWidgetProvider", jsonObject.getString("component"));
        return values;
    }

    static ContentValues getIconValues(JSONObject jsonObject) throws JSONException {
        ContentValues values = new ContentValues();

        int x = jsonObject.getInt("x");
        int y = jsonObject.getInt("y");

        // A y of 5 marks a dock icon. For {"x":2,"y":5} the row gets container -101, screen 2,
        // cellX 2 and cellY 0, and "panel" is not read; any other y uses container -100 with the
        // JSON panel and y as given.
        boolean dockIcon = y == 5;
        values.put("itemType", 0);
        values.put("container", dockIcon ? -101 : -100);
        values.put("screen", dockIcon ? x : jsonObject.getInt("panel"));
        values.put("cellX", x);
        values.put("cellY", dockIcon ? 0 : y);
        values.put("spanX", 1);
        values.put("spanY", 1);
        values.put("title", jsonObject.getString("title"));
        values.put("intent", jsonObject.getString("intent"));
        return values;
    }

    /**
     * Produces one insert per array element. An element that is not an object, or lacks a required
     * key, throws JSONException and aborts the whole setHomeScreen before anything is applied.
     */
    private static ArrayList<ContentProviderOperation> createInsertOperations(
            JSONArray jsonArray, boolean isWidget) throws JSONException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ContentValues values = isWidget ? getWidgetValues(jsonObject) : getIconValues(jsonObject);
            operations.add(ContentProviderOperation.newInsert(FAVORITES_URI).withValues(values).build());
        }

        return operations;
    }
}
