/*
 * Persists SipProfile accounts in a single SQLite table with one column per profile field. open()
 * must run before any other method, because it sets the database handle that they all use; close()
 * releases it. insertAccount writes a profile and stores the new row id back into it.
 * getListAccounts rebuilds profiles from the rows in id order, optionally only the active ones,
 * and deleteAccount removes a row by that id. The proxies array is stored as one '|'-joined text
 * column and split again on read.
 */
package com.bellanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bellanor.api.SipProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the SIP accounts in the app's SQLite database.
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "com.bellanor.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops every stored
	 * account.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String ACCOUNTS_TABLE = "accounts";
	/**
	 * Joined as plain text on insert but passed to TextUtils.split as a regex on read, hence the
	 * escaped form there; {"sip:a","sip:b"} is stored as "sip:a|sip:b" and comes back as the same
	 * two entries, a round trip that holds only for proxies without '|'.
	 */
	private static final String PROXIES_SEPARATOR = "|";

	/**
	 * The read loop reads these by position (0 = id … 12 = transport), so any reordering here must
	 * be matched there.
	 */
	private static final String[] ACCOUNT_COLUMNS = { "id", "active", "display_name", "acc_id",
			"wizard", "reg_uri", "proxies", "realm", "username", "data", "scheme", "datatype",
			"transport" };

	private final DatabaseHelper databaseHelper;
	/**
	 * Null until open() is called.
	 */
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Booleans are kept as 0/1 integers, and id is assigned by SQLite, never taken from
			// the profile.
			db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " active INTEGER, display_name TEXT, acc_id TEXT, wizard TEXT, reg_uri TEXT,"
					+ " proxies TEXT, realm TEXT, username TEXT, data TEXT, scheme TEXT,"
					+ " datatype INTEGER, transport INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops all stored accounts rather than migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + ACCOUNTS_TABLE);
			onCreate(db);
		}
	}

	public DBAdapter open() {
		db = databaseHelper.getWritableDatabase();
		// Returning this allows `new DBAdapter(context).open()` in one expression.
		return this;
	}

	public void close() {
		databaseHelper.close();
	}

	public long insertAccount(SipProfile account) {
		ContentValues values = new ContentValues();
		values.put("active", account.active ? 1 : 0);
		values.put("display_name", account.display_name);
		values.put("acc_id", account.acc_id);
		values.put("wizard", account.wizard);
		values.put("reg_uri", account.reg_uri);
		// With no proxies the column stays NULL, and reading it back leaves proxies null instead
		// of an empty array.
		if (account.proxies != null) {
			values.put("proxies", TextUtils.join(PROXIES_SEPARATOR, account.proxies));
		}
		values.put("realm", account.realm);
		values.put("username", account.username);
		values.put("data", account.data);
		values.put("scheme", account.scheme);
		values.put("datatype", account.datatype);
		values.put("transport", account.transport);
		// insert returns -1 on failure, so the profile then keeps the -1 "not stored" value.
		account.id = db.insert(ACCOUNTS_TABLE, null, values);
		return account.id;
	}

	public List<SipProfile> getListAccounts(boolean activesOnly) {
		List<SipProfile> accounts = new ArrayList<SipProfile>();
		// Ordering by id returns accounts in insertion order; the "1" argument matches how active
		// is written.
		Cursor c = db.query(ACCOUNTS_TABLE, ACCOUNT_COLUMNS, activesOnly ? "active=?" : null,
				activesOnly ? new String[] { "1" } : null, null, null, "id");
		try {
			while (c.moveToNext()) {
				SipProfile account = new SipProfile();
				account.id = c.getLong(0);
				// Any stored value other than 1 reads as inactive.
				account.active = c.getInt(1) == 1;
				account.display_name = c.getString(2);
				account.acc_id = c.getString(3);
				account.wizard = c.getString(4);
				account.reg_uri = c.getString(5);
				String proxies = c.getString(6);
				if (proxies != null) {
					account.proxies = TextUtils.split(proxies, "\\" + PROXIES_SEPARATOR);
				}
				account.realm = c.getString(7);
				account.username = c.getString(8);
				account.data = c.getString(9);
				account.scheme = c.getString(10);
				account.datatype = c.getInt(11);
				account.transport = c.getInt(12);
				accounts.add(account);
			}
		} finally {
			// Runs even when a column read throws, so the cursor is never left open.
			c.close();
		}
		return accounts;
	}

	public boolean deleteAccount(SipProfile account) {
		// Matches by id alone, so a profile that was never inserted (id -1) deletes nothing and
		// yields false.
		return db.delete(ACCOUNTS_TABLE, "id=?", new String[] { String.valueOf(account.id) }) > 0;
	}
}
