/*
 * Checks that the process-wide DatabaseManager opens a writable SQLite database on first use,
 * creates its file in the app's database directory, and afterwards returns the same instance
 * without needing a context.
 */
package nl.selvador.android.library.managers;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import nl.selvador.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void opensTheAppDatabaseOnceForTheWholeProcess() {
        TestHost.newProcess();
        Application application = RuntimeEnvironment.getApplication();
        DatabaseManager manager = DatabaseManager.getInstance(application);

        SQLiteDatabase database = manager.getDatabase().getWritableDatabase();

        assertTrue(database.isOpen());
        assertTrue(application.getDatabasePath("database.xml").exists());
        // Passing null shows that a second getInstance call returns the stored instance rather
        // than building a new one from its argument.
        assertSame(manager, DatabaseManager.getInstance(null));
    }
}
