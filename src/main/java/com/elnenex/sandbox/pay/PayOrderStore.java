/*
 * Keeps payment orders in the SQLite table pay_order inside pay.db, keyed by order_id.
 * getAllOrders reads every row back into PayOrder objects. insertOrder and updateOrder write rows
 * built by toContentValues, which leaves out unset fields, so an update keeps those columns as
 * they were. The write methods return 0 on success and -1 on failure, and PayManager relies on
 * that to update first and insert only when the update matched nothing.
 */
package com.elnenex.sandbox.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnenex.sandbox.util.MiscHelper;

import java.util.ArrayList;
import java.util.List;

public class PayOrderStore {
    private final PayDbHelper dbHelper;

    public PayOrderStore(Context context) {
        this.dbHelper = new PayDbHelper(context);
    }

    /**
     * Errors are printed and swallowed, so the list may be empty or partial. The cursor is closed
     * in every case.
     */
    public List<PayManager.PayOrder> getAllOrders() {
        List<PayManager.PayOrder> orders = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(String.format("SELECT * FROM %s", "pay_order"), null);
            while (cursor.moveToNext()) {
                PayManager.PayOrder order = readOrder(cursor);
                // readOrder never returns null, so this check never skips a row.
                if (order != null) {
                    orders.add(order);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            MiscHelper.closeSilently(cursor);
        }
        return orders;
    }

    /**
     * Not wrapped in a try block, so a failure to open the database propagates to the caller.
     * SQLiteDatabase.insert returns a negative id on failure, including a duplicate order_id
     * primary key, and that becomes -1 here.
     */
    public int insertOrder(PayManager.PayOrder order) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        long r = db.insert("pay_order", null, toContentValues(order));
        return r < 0 ? -1 : 0;
    }

    /**
     * Returns 0 only if at least one row matched order_id. It returns -1 when none matched or an
     * exception occurred, which is the cue for callers to insert instead.
     */
    public int updateOrder(PayManager.PayOrder order) {
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // String.valueOf turns a null orderId into the text "null".
            int rowCount = db.update("pay_order", toContentValues(order), "order_id = ?", new String[]{String.valueOf(order.orderId)});
            if (rowCount > 0) {
                return 0;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads columns by name; a NULL numeric column reads as 0, so an order stored without a status
     * comes back with status 0.
     */
    private static PayManager.PayOrder readOrder(Cursor cursor) {
        PayManager.PayOrder order = new PayManager.PayOrder();
        order.payType = cursor.getString(cursor.getColumnIndex("pay_type"));
        order.orderTime = cursor.getLong(cursor.getColumnIndex("order_time"));
        order.orderId = cursor.getString(cursor.getColumnIndex("order_id"));
        order.payTime = cursor.getLong(cursor.getColumnIndex("pay_time"));
        order.payId = cursor.getString(cursor.getColumnIndex("pay_id"));
        order.title = cursor.getString(cursor.getColumnIndex("title"));
        order.currency = cursor.getString(cursor.getColumnIndex("currency"));
        order.amount = cursor.getFloat(cursor.getColumnIndex("amount"));
        order.sn = cursor.getString(cursor.getColumnIndex("sn"));
        order.status = cursor.getInt(cursor.getColumnIndex("status"));
        order.version = cursor.getInt(cursor.getColumnIndex("version"));
        return order;
    }

    /**
     * Leaves out null strings, times of 0 or less, a NaN amount and a status of 0 or less, so
     * updates do not overwrite those columns. For example, a status-0 order from placeOrder is
     * written with no status, and readOrder later reads it back as 0. version is always written.
     */
    private static ContentValues toContentValues(PayManager.PayOrder order) {
        ContentValues values = new ContentValues();
        if (order.payType != null) {
            values.put("pay_type", order.payType);
        }
        if (order.orderTime > 0L) {
            values.put("order_time", order.orderTime);
        }
        if (order.orderId != null) {
            values.put("order_id", order.orderId);
        }
        if (order.payTime > 0L) {
            values.put("pay_time", order.payTime);
        }
        if (order.payId != null) {
            values.put("pay_id", order.payId);
        }
        if (order.title != null) {
            values.put("title", order.title);
        }
        if (order.currency != null) {
            values.put("currency", order.currency);
        }
        if (!Float.isNaN(order.amount)) {
            values.put("amount", order.amount);
        }
        if (order.sn != null) {
            values.put("sn", order.sn);
        }
        if (order.status > 0) {
            values.put("status", order.status);
        }
        values.put("version", order.version);
        return values;
    }

    private static class PayDbHelper extends SQLiteOpenHelper {
        public PayDbHelper(Context context) {
            // The schema version 2 passed here drives onUpgrade for databases created at version
            // 1.
            super(context, "pay.db", null, 2);
        }

        public void onCreate(SQLiteDatabase db) {
            // order_id is the primary key, which is why inserting an existing order fails instead
            // of adding a second row.
            db.execSQL("CREATE TABLE IF NOT EXISTS pay_order" + String.format("(%s VARCHAR, %s INTEGER, %s VARCHAR PRIMARY KEY, %s INTEGER, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s REAL, %s VARCHAR, %s INTEGER, %s INTEGER)", "pay_type", "order_time", "order_id", "pay_time", "pay_id", "title", "currency", "amount", "sn", "status", "version"));
        }

        /**
         * Upgrading from version 1 adds the version column with default 1. Older rows then read as
         * version 1, and refresh queries pass that value to the server.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 2) {
                db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER default 1", "pay_order", "version"));
            }
        }
    }
}
