/*
 * Stores saved logins in a local SQLite table keyed by account name and returns them newest first.
 * The open helper creates the table on first use; saveAccount, loadAccounts and deleteAccount each
 * open the database, do one operation and close it again. Because account is the primary key,
 * saving an existing account overwrites all its columns, including login_time, which drives the
 * load order.
 */
package com.xy.common.xysdk.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xy.common.xysdk.AccountRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据库
 * Saved logins, one row per account; saving an account again replaces its row.
 */
public class AccountDao {

    private static final String TABLE = "account";
    private final SQLiteOpenHelper helper;

    public AccountDao(Context context) {
        // The application context keeps the helper from holding on to an activity; the file is
        // xy_account.db at schema version 1.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "xy_account.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The primary key on account is what lets saveAccount replace rather than
                // duplicate a row.
                db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, password TEXT,"
                        + " login_time INTEGER, uid TEXT, token TEXT, type TEXT, auto_token TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void saveAccount(AccountRecord record) {
        ContentValues values = new ContentValues();
        values.put("account", record.getAccount());
        values.put("password", record.getPassword());
        values.put("login_time", record.getLoginTime());
        values.put("uid", record.getUid());
        values.put("token", record.getToken());
        values.put("type", record.getType());
        values.put("auto_token", record.getAutoToken());
        SQLiteDatabase db = helper.getWritableDatabase();
        // CONFLICT_REPLACE removes any row with the same account before inserting, so re-saving
        // "alice" with a later login_time moves her to the top of loadAccounts.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Newest login first; an empty list when nothing is saved.
     */
    public List<AccountRecord> loadAccounts() {
        List<AccountRecord> records = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // All columns are read, ordered by login_time descending; rows with equal times come back
        // in no fixed order.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, "login_time DESC");
        while (cursor.moveToNext()) {
            AccountRecord record = new AccountRecord(
                    cursor.getString(cursor.getColumnIndexOrThrow("account")),
                    cursor.getString(cursor.getColumnIndexOrThrow("password")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("login_time")),
                    cursor.getString(cursor.getColumnIndexOrThrow("uid")),
                    cursor.getString(cursor.getColumnIndexOrThrow("token")),
                    cursor.getString(cursor.getColumnIndexOrThrow("type")));
            // auto_token is not a constructor argument, so it is set afterwards on each record.
            record.setAutoToken(cursor.getString(cursor.getColumnIndexOrThrow("auto_token")));
            records.add(record);
        }
        cursor.close();
        db.close();
        return records;
    }

    public void deleteAccount(String account) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting an account that is not saved matches no row and changes nothing.
        db.delete(TABLE, "account = ?", new String[]{account});
        db.close();
    }
}
