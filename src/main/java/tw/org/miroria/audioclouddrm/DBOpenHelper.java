/*
 * Creates the app's three SQLite tables when a file is first opened, and on any version change
 * runs the same creation again. Every statement is CREATE TABLE IF NOT EXISTS, so an upgrade adds
 * tables that are missing but never alters or drops existing ones or their rows.
 */
package tw.org.miroria.audioclouddrm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the settings database (b02config.db) or, given a full path, the user_info.db in the
 * storage place. Both hold the same tables: FIELDS (one value per name, so INSERT OR REPLACE
 * replaces it), CACHE_PLIST (downloaded lists by cache name) and BOOKMARK.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS FIELDS ("
				+ "FIELD_NAME TEXT PRIMARY KEY, "
				+ "FIELD_DATA TEXT"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS CACHE_PLIST ("
				+ "CACHE_NAME TEXT PRIMARY KEY, "
				+ "ACCESS_PLIST TEXT"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS BOOKMARK ("
				+ "WEB_ADDR TEXT PRIMARY KEY, "
				+ "FIELD_DATA1 TEXT, "
				+ "FIELD_DATA2 TEXT, "
				+ "FIELD_DATA3 TEXT, "
				+ "FIELD_DATA4 TEXT"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reusing onCreate works only because its statements skip tables that already exist; a
		// column added to an existing table would not reach files that were created earlier.
		onCreate(db);
	}
}
