package com.elrerel.defaultClasses;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.util.Log;

import java.util.Locale;

/**
 * Static helpers shared by the whole app. It keeps the application context, the activity that is
 * on screen and the one Database.
 */
public class BaseModel {

	private static final String TAG = "JoepsFotos";
	private static final String TAG_QUERY = "JoepsFotosQuery";

	/**
	 * volatile because these fields are read from other threads without the lock.
	 */
	private static volatile Context applicationContext;
	private static volatile BaseActivity activity;
	private static volatile Database database;
	// set while the background writer or a download still works
	private static volatile boolean databaseStillNeeded;
	private static volatile boolean activityStillNeeded;

	//------------------------------------------ Context, activity and database -------------------------------------------//

	/**
	 * Stores the application context and makes the Database when there is none yet (or when the
	 * application context changed).
	 */
	public static synchronized void init(Context context) {
		if (context == null) return;
		Context appContext = context.getApplicationContext();
		// Falls back to the given context when it has no application context.
		if (appContext == null) appContext = context;
		if (applicationContext != appContext) {
			applicationContext = appContext;
			// a new application (a new process, or a new test) gets its own database
			database = null;
		}
		if (database == null) {
			// There is one Database per application context.
			database = new Database(appContext);
		}
	}

	/** Called by BaseActivity in onCreate and onResume. */
	public static void setActivity(BaseActivity aActivity) {
		if (aActivity == null) return;
		// init runs first so the database exists before the subclass's onCreate code uses it.
		init(aActivity);
		// The last activity set wins. A new activity replaces the old one before the old one is
		// destroyed.
		activity = aActivity;
	}

	/** Called by BaseActivity in onDestroy; clears only when it is the current activity. */
	public static synchronized void removeActivity(BaseActivity aActivity) {
		// An older activity destroyed after a newer one started must not clear the newer one.
		if (activity == aActivity) {
			activity = null;
		}
	}

	public static BaseActivity getActivity() {
		return activity;
	}

	/** The current activity when there is one, else the application context (may be null). */
	public static Context getContext() {
		// The field is read once, so the null check and the return see the same value.
		BaseActivity current = activity;
		if (current != null) return current;
		return applicationContext;
	}

	public static Database getDatabase() {
		return database;
	}

	//------------------------------------------ Database -------------------------------------------//

	/**
	 * Runs the statement on the Database. Never returns null: an empty cursor is returned when
	 * there is no database, the statement is empty or it fails.
	 */
	public static Cursor executeQuery(String sql) {
		Cursor cursor = null;
		// Same single read of the field as in getContext.
		Database db = database;
		if (db != null && sql != null) {
			try {
				cursor = db.query(sql, null);
			} catch (SQLException e) {
				Log.e(TAG_QUERY, "query failed: " + sql, e);
				cursor = null;
			}
		}
		if (cursor == null) {
			// An empty cursor with no columns and a count of 0. Callers still close it.
			cursor = new MatrixCursor(new String[0]);
		}
		return cursor;
	}

	/** Quotes a value as a complete SQL string literal: O'Neil becomes 'O''Neil'. */
	public static String escapeStringSQL(String value) {
		if (value == null) value = "";
		// Quotes are doubled, and null gives the empty literal ''.
		return "'" + value.replace("'", "''") + "'";
	}

	public static void setDatabaseStillNeeded(boolean needed) {
		databaseStillNeeded = needed;
	}

	public static void setActivityStillNeeded(boolean needed) {
		activityStillNeeded = needed;
	}

	//------------------------------------------ Files and resources -------------------------------------------//

	/** The app's files directory, where openFileOutput writes. */
	public static String getAbsolutePath() {
		Context context = getContext();
		if (context == null || context.getFilesDir() == null) return "";
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getStringFromResources(int resId) {
		Context context = getContext();
		if (context == null) return "";
		try {
			return context.getString(resId);
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "string resource not found: " + resId);
			return "";
		}
	}

	//------------------------------------------ Text helpers -------------------------------------------//

	/** "bestellingID" becomes "BestellingID". */
	public static String getStringWithFirstLetterUpperCase(String text) {
		if (text == null || text.length() == 0) return text;
		// Locale.ROOT keeps upper-casing the same whatever the device language.
		return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
	}

	/** "123.4" becomes 123 (the fraction is cut off); text that is no number gives 0. */
	public static int floatStringToInt(String text) {
		if (text == null) return 0;
		try {
			// A decimal comma is accepted: "12,9" gives 12 and "-3.7" gives -3. Values past int
			// range clamp, so "1e10" gives 2147483647.
			return (int) Double.parseDouble(text.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	//------------------------------------------ Logging -------------------------------------------//

	public static void log(String message) {
		// String.valueOf lets a null message be logged as "null".
		Log.d(TAG, String.valueOf(message));
	}

	public static void logQuery(String query) {
		Log.v(TAG_QUERY, String.valueOf(query));
	}
}
