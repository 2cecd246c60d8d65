/*
 * Keeps one process-wide manager whose EIDatabase is built from "database.xml" on first use.
 */
package nl.selvador.android.library.managers;

import android.content.Context;

import nl.selvador.android.framework.eidatabase.EIDatabase;

public class DatabaseManager {

	// Attributes
	private static DatabaseManager mSharedInstance = null;

	// Attributes
	private Context mContext;
	private EIDatabase mDatabase = null;

	private DatabaseManager(Context context)
	{
		// Store the context
		mContext = context;

		// Get the database
		getDatabase();
	}
	
	public EIDatabase getDatabase()
	{
		if(mDatabase == null && mContext != null) {
			// create a database
			mDatabase = new EIDatabase(mContext, "database.xml");
		}

		return mDatabase;
	}

	public static synchronized DatabaseManager getInstance(Context context)
	{
		// The first non-null context creates the instance and is kept for its lifetime; a null
		// context before that returns null.
		if (mSharedInstance == null && context != null) {
			mSharedInstance = new DatabaseManager(context);
		}

		return mSharedInstance;
	}

}
