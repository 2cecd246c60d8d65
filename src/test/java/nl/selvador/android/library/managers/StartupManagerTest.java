/*
 * Runs a StartupManager over three tasks in turn (font loading, a 300 ms delay and a recording
 * task) and checks which thread does what: process() runs off the main thread, finished() runs on
 * it, and the listener fires last. Each step appends to one shared list, so the test can compare
 * their order as a single string. The test pumps the main looper until the listener has run,
 * because finished() and the listener only run when the main looper is idled.
 */
package nl.selvador.android.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import nl.selvador.android.library.startuptask.BaseStartupTask;
import nl.selvador.android.library.startuptask.TaskDelay;
import nl.selvador.android.library.startuptask.TaskLoadFonts;
import nl.selvador.kro.aaaui.application.AppDefinitions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupManagerTest {

    @Test
    public void runsTasksInOrderThenFinishesThemOnTheMainThreadAndTellsTheListener() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<String>();
        StartupManager manager = new StartupManager(context);
        manager.addTask(new TaskLoadFonts(context));
        manager.addTask(new TaskDelay(context, 300));
        manager.addTask(new BaseStartupTask(context) {
            @Override
            public void process() {
                events.add("process on main: " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public boolean finished() {
                events.add("finished on main: " + (Looper.myLooper() == Looper.getMainLooper()));
                return true;
            }
        });
        manager.setListener(new StartupManager.OnStartupManagerFinished() {
            @Override
            public void onFinishedStartupTasks() {
                events.add("listener");
            }
        });
        // The start time is taken before run so that the elapsed-time check below covers the delay
        // task's 300 ms.
        long start = System.currentTimeMillis();
        manager.run();

        // Polls at most 100 times at 50 ms each, about five seconds, and idles the main looper
        // each round so that pending finished() calls and the listener can run; the loop stops
        // early once "listener" has been recorded.
        for (int i = 0; i < 100 && !events.contains("listener"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The exact string fixes both the order and the thread: process off the main thread, then
        // finished on it, then the listener.
        assertEquals("[process on main: false, finished on main: true, listener]", events.toString());
        assertTrue(System.currentTimeMillis() - start >= 300);
        // The bold typeface is only present if the font task completed before the listener fired.
        assertNotNull(EIFontManager.getInstance().getTypeface(AppDefinitions.BOLD));
    }
}
