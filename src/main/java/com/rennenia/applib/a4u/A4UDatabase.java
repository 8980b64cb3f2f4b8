/*
 * Keeps a SQLite log of actions, each a method number plus action and package strings, and offers
 * static helpers to read the log back and to wipe it. getActionReport queries the three columns
 * ordered by the auto-increment id, so rows return in the order they were inserted, and copies
 * each row into an Action. clearReports deletes every row. Each helper opens its own instance and
 * closes it in a finally block, so no connection is held between calls.
 */
package com.rennenia.applib.a4u;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennenia.applib.recom.Action;

/**
 * The action log that ActionReport sends to the stats server.
 */
public class A4UDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "a4u.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_ACTIONS = "actions";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_METHOD = "method";
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_PACKAGE = "package";

	private static final String CREATE_ACTIONS = "CREATE TABLE " + TABLE_ACTIONS + " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_METHOD + " INTEGER, "
			+ COLUMN_ACTION + " TEXT, "
			+ COLUMN_PACKAGE + " TEXT)";

	public A4UDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_ACTIONS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The whole log, oldest first.
	 */
	public static Action[] getActionReport(Context context) {
		A4UDatabase database = new A4UDatabase(context);
		try {
			Cursor cursor = database.getReadableDatabase().query(TABLE_ACTIONS,
					new String[] { COLUMN_METHOD, COLUMN_ACTION, COLUMN_PACKAGE },
					null, null, null, null, COLUMN_ID);
			// The array is sized from the row count, and the loop fills it from index 0 upward
			// until moveToNext runs out of rows.
			Action[] actions = new Action[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				actions[i] = new Action(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
			}
			cursor.close();
			return actions;
		} finally {
			// Runs even when the query throws, so a failed read still releases the database.
			database.close();
		}
	}

	public static void clearReports(Context context) {
		A4UDatabase database = new A4UDatabase(context);
		try {
			// A null where-clause deletes every row, leaving the table empty but in place.
			database.getWritableDatabase().delete(TABLE_ACTIONS, null, null);
		} finally {
			database.close();
		}
	}
}
