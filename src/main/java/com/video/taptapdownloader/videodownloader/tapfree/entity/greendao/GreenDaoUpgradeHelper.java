package com.video.taptapdownloader.videodownloader.tapfree.entity.greendao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Open helper that upgrades the schema without losing rows: each existing table is renamed to a
 * temporary one, the current tables are created, the columns both versions share are copied back
 * (new NOT NULL columns get 0), and the temporary tables are dropped.
 */
public class GreenDaoUpgradeHelper extends DaoMaster.OpenHelper {

    private static final String TAG = "GreenDaoUpgradeHelper";
    private static final String TEMP_SUFFIX = "_TEMP";

    private static final List<String> TABLES = Arrays.asList(
            CollEntityDao.TABLENAME,
            HistoryEneityDao.TABLENAME,
            SearchEntityDao.TABLENAME,
            TabEntityDao.TABLENAME,
            VideoInfoDao.TABLENAME);

    public GreenDaoUpgradeHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i(TAG, "Migrating schema from version " + oldVersion + " to " + newVersion);
        // Move the old tables aside.
        for (String table : TABLES) {
            if (tableExists(db, table)) {
                db.execSQL("DROP TABLE IF EXISTS \"" + table + TEMP_SUFFIX + "\"");
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + table + TEMP_SUFFIX + "\"");
            }
        }
        DaoMaster.createAllTables(db, true);
        // Copy the shared columns back and drop the temporary tables.
        for (String table : TABLES) {
            String temp = table + TEMP_SUFFIX;
            if (!tableExists(db, temp)) {
                continue;
            }
            List<String> oldColumns = new ArrayList<>();
            for (String[] column : columns(db, temp)) {
                oldColumns.add(column[0]);
            }
            StringBuilder into = new StringBuilder();
            StringBuilder select = new StringBuilder();
            for (String[] column : columns(db, table)) {
                String value;
                if (oldColumns.contains(column[0])) {
                    value = "\"" + column[0] + "\"";
                } else if ("1".equals(column[1])) {
                    value = "0";
                } else {
                    continue;
                }
                if (into.length() > 0) {
                    into.append(',');
                    select.append(',');
                }
                into.append('"').append(column[0]).append('"');
                select.append(value);
            }
            if (into.length() > 0) {
                db.execSQL("INSERT INTO \"" + table + "\" (" + into + ") SELECT " + select + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The table's columns as {name, notnull} pairs ("1" when NOT NULL), in table order.
     */
    private static List<String[]> columns(Database db, String table) {
        List<String[]> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            int notNullIndex = cursor.getColumnIndex("notnull");
            while (cursor.moveToNext()) {
                result.add(new String[]{cursor.getString(nameIndex), cursor.getString(notNullIndex)});
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
