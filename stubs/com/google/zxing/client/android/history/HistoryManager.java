/*
 * Stand-in for the zxing Barcode Scanner app's scan history (that app is not served by any
 * registry). Written from its callers (CaptureActivity stand-in, AdvancedCaptureActivity): keeps
 * the scanned codes in an SQLite database of the activity (so an activity's getDatabasePath
 * chooses its file), newest first.
 */
package com.google.zxing.client.android.history;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;

import java.util.ArrayList;
import java.util.List;

public final class HistoryManager {
    private static final String TABLE = "history";
    private final Activity activity;
    private final SQLiteOpenHelper helper;

    public HistoryManager(Activity activity) {
        this.activity = activity;
        this.helper = new SQLiteOpenHelper(activity, "barcode_scanner_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, text TEXT, format TEXT, timestamp INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void addHistoryItem(Result result, ResultHandler handler) {
        // the caller may ask not to keep its scans (Intents.Scan.SAVE_HISTORY)
        if (!activity.getIntent().getBooleanExtra("SAVE_HISTORY", true)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("text", result.getText());
        values.put("format", result.getBarcodeFormat().toString());
        values.put("timestamp", System.currentTimeMillis());
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public List<HistoryItem> buildHistoryItems() {
        List<HistoryItem> items = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"text", "format", "timestamp"},
                null, null, null, null, "timestamp DESC, id DESC")) {
            while (cursor.moveToNext()) {
                Result result = new Result(cursor.getString(0), null, null, BarcodeFormat.valueOf(cursor.getString(1)), cursor.getLong(2));
                items.add(new HistoryItem(result));
            }
        }
        return items;
    }

    public void clearHistory() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }
}
