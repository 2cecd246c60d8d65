/*
 * Wraps SQLiteOpenHelper with a fixed schema version and create and upgrade hooks that do nothing.
 */
package nl.selvador.android.framework.eidatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's SQLite database of the given name; the database has no tables of its own yet.
 */
public class EIDatabase extends SQLiteOpenHelper
{
	/**
	 * SQLiteOpenHelper calls onUpgrade when this number is above the version stored in the file,
	 * and with an empty onUpgrade, raising it changes no tables.
	 */
	private static final int DATABASE_VERSION = 1;

	public EIDatabase(Context context, String name)
	{
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
