/*
 * Stores the sandbox's app list in one SQLite table keyed by package name, turning each
 * VMEngine.AppInfo into a row and back. Every public method opens the database through the nested
 * helper. The helper creates the table on first use and adds columns when it upgrades an older
 * file. Writes go through toContentValues and reads go through readApp, so both must name the same
 * columns as the table definition. Apart from insertApp, every method prints database errors and
 * returns a result value instead of throwing.
 */
package com.elnenex.sandbox.vm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.vm.VMEngine;

import java.util.ArrayList;
import java.util.List;

public class AppListDao {


    /**
     * The helper opens the database on the first getReadableDatabase or getWritableDatabase call,
     * and this one instance serves every method.
     */
    private final AppListDbHelper dbHelper;

    public AppListDao(Context context) {
        dbHelper = new AppListDbHelper(context);
    }

    /**
     * Returns 0 when the row was added and -1 when SQLite's insert reports failure, for example
     * when a row already has this package name, which is the primary key. Errors from opening the
     * database are not caught here.
     */
    public int insertApp(VMEngine.AppInfo appInfo) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        long appId = sqLiteDatabase.insert(TABLE_NAME, null, toContentValues(appInfo));
        if (appId < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * The four flag columns read as true only when they hold exactly 1. A 0, any other number, or
     * a NULL (which getInt reads as 0) gives false.
     */
    private static VMEngine.AppInfo readApp(Cursor cursor) {
        VMEngine.AppInfo appInfo = new VMEngine.AppInfo();
        appInfo.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        appInfo.icon = cursor.getString(cursor.getColumnIndex(COLUMN_ICON));
        appInfo.packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PKG));
        appInfo.path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
        appInfo.version = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION));
        appInfo.status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
        appInfo.root = cursor.getInt(cursor.getColumnIndex(COLUMN_ROOT)) == 1;
        appInfo.hide = cursor.getInt(cursor.getColumnIndex(COLUMN_HIDE)) == 1;
        appInfo.ball = cursor.getInt(cursor.getColumnIndex(COLUMN_BALL)) == 1;
        appInfo.launcherable = cursor.getInt(cursor.getColumnIndex(COLUMN_LAUNCHERABLE)) == 1;
        return appInfo;
    }

    /**
     * Every column is written, so an update replaces the whole row and not only the fields that
     * changed.
     */
    private static ContentValues toContentValues(VMEngine.AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, appInfo.name);
        values.put(COLUMN_ICON, appInfo.icon);
        values.put(COLUMN_PKG, appInfo.packageName);
        values.put(COLUMN_PATH, appInfo.path);
        values.put(COLUMN_VERSION, appInfo.version);
        values.put(COLUMN_STATUS, appInfo.status);
        values.put(COLUMN_ROOT, appInfo.root ? 1 : 0);
        values.put(COLUMN_HIDE, appInfo.hide ? 1 : 0);
        values.put(COLUMN_BALL, appInfo.ball ? 1 : 0);
        values.put(COLUMN_LAUNCHERABLE, appInfo.launcherable ? 1 : 0);
        return values;
    }

    /**
     * Failures are printed and ignored, so the caller is not told if rows remain.
     */
    public void clearApps() {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.delete(TABLE_NAME, null, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Never returns null. After an error the list holds the rows that were read before it.
     */
    public List<VMEngine.AppInfo> getApps() {
        List<VMEngine.AppInfo> appList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            while (cursor.moveToNext()) {
                VMEngine.AppInfo appInfo = readApp(cursor);
                if (null != appInfo) {
                    appList.add(appInfo);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            MiscHelper.closeQuietly(cursor);
        }
        return appList;
    }

    /**
     * Null or empty input returns null without a query, as do no match and an error. Because the
     * package column is the primary key, at most one row can match.
     */
    public VMEngine.AppInfo findAppByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Cursor cursor = null;
        VMEngine.AppInfo appInfo = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query(TABLE_NAME, null,
                    COLUMN_PKG + " = ?", new String[]{packageName},
                    null, null, null);
            if (cursor.moveToFirst()) {
                appInfo = readApp(cursor);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            MiscHelper.closeQuietly(cursor);
        }

        return appInfo;
    }

    /**
     * Matches on appInfo.packageName and returns 0 if a row changed. It returns -1 when no row
     * matches or on any error, including a null appInfo. It never creates a row.
     */
    public int updateApp(VMEngine.AppInfo appInfo) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            int count = sqLiteDatabase.update(TABLE_NAME, toContentValues(appInfo),
                    COLUMN_PKG + " = ?", new String[]{appInfo.packageName});
            if (count > 0) {
                return 0;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return -1;
    }

    /**
     * The DAO queries and the helper's CREATE and ALTER statements share these names.
     */
    private static final String TABLE_NAME = "app_list";
    private static final String COLUMN_PKG = "app_pkg";
    private static final String COLUMN_NAME = "app_name";
    private static final String COLUMN_ICON = "app_icon";
    private static final String COLUMN_PATH = "app_path";
    private static final String COLUMN_VERSION = "app_version";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_ROOT = "root";
    private static final String COLUMN_HIDE = "hide";
    private static final String COLUMN_BALL = "ball";
    private static final String COLUMN_LAUNCHERABLE = "launcherable";

    private static class AppListDbHelper extends SQLiteOpenHelper {

        public AppListDbHelper(Context ctx) {
            super(ctx, "x8zs_vm.db", null, 6);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh database gets the full current layout here, so it never runs onUpgrade.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    String.format("(%s VARCHAR PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER)",
                            COLUMN_PKG, COLUMN_NAME, COLUMN_ICON, COLUMN_PATH, COLUMN_VERSION, COLUMN_STATUS,
                            COLUMN_ROOT, COLUMN_HIDE, COLUMN_BALL, COLUMN_LAUNCHERABLE));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The steps build on each other. A version-1 database runs all three blocks below, a
            // version-4 one runs none, and a version-5 one runs only the last. Existing rows get
            // NULL for root and hide, which reads as false, and get ball 0 and launcherable 1 from
            // the defaults.
            if (oldVersion < 2) {
                db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER", TABLE_NAME, COLUMN_ROOT));
                db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER", TABLE_NAME, COLUMN_HIDE));
            }
            if (oldVersion < 3) {
                db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0", TABLE_NAME, COLUMN_BALL));
            }
            if (oldVersion < 4) {
                db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 1", TABLE_NAME, COLUMN_LAUNCHERABLE));
            }
            // Re-adds all four columns. Any of them may already exist, so each is added on its own
            // and a failure skips only that one.
            if (oldVersion == 5) {
                for (String sql : new String[]{
                        String.format("ALTER TABLE %s ADD %s INTEGER", TABLE_NAME, COLUMN_ROOT),
                        String.format("ALTER TABLE %s ADD %s INTEGER", TABLE_NAME, COLUMN_HIDE),
                        String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0", TABLE_NAME, COLUMN_BALL),
                        String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 1", TABLE_NAME, COLUMN_LAUNCHERABLE)}) {
                    try {
                        db.execSQL(sql);
                    } catch (Throwable t) {
                        // column may already exist
                    }
                }
            }
        }
    }

}
