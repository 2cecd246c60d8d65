/*
 * Helpers that tests call in order: startStandIn, then launch, then returnFromSplash. launch
 * resets the singletons, builds MainActivity, binds DownloadService, and runs the splash until it
 * finishes or a dialog appears. idleUntil is the one wait used everywhere: it advances the main
 * looper in 20 ms steps while real time passes, so looper messages and background threads both
 * make progress. The static splash field is shared state that launch sets and returnFromSplash and
 * StartApp read.
 */
package nl.selvador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import nl.selvador.android.library.managers.DatabaseManager;
import nl.selvador.android.library.managers.ImageLoader;
import nl.selvador.kro.aaa.library.net.KROAAAApi;
import nl.selvador.kro.aaa.library.video.managers.DownloadService;
import nl.selvador.kro.aaa.library.video.managers.VideoStateManager;
import nl.selvador.kro.aaaui.application.activities.MainActivity;
import nl.selvador.kro.aaaui.application.activities.SplashscreenActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import nl.selvador.kro.mobileportal.managers.AppPromotionManager;
import nl.selvador.kro.mobileportal.net.KROMPApi;

import standin.StandInServer;

/**
 * The host's part, as Android would do it: the stand-in server reached as the real servers would
 * be, the launcher started with its splash screen and bound service, and a main looper that runs
 * while background work finishes.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Starts the stand-in server and sends the hosts fixed in code to it through the proxy settings. */
    public static void startStandIn() throws Exception {
        StandInServer.start();
        // HttpURLConnection reads these JVM-wide properties, so every plain http request from the
        // app, whatever host it names, reaches the local server; https requests are not covered by
        // these two settings.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.PORT));
    }

    /** Runs the main looper until the condition holds, for at most fifteen seconds. */
    public static void idleUntil(Callable<Boolean> condition) {
        try {
            waitUntil(condition);
        } catch (Exception e) {
            // Wraps every exception, the timeout included, as an AssertionError, so callers and
            // lambdas need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The limit is counted in real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The main looper's clock moves with the time that passes, so animations and delayed
            // messages run as they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives pool and network threads time to finish and post back to the
            // looper.
            Thread.sleep(20);
        }
        // A final idle runs whatever the last round posted, so the caller sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in recorded: registrations, page hits and marks. */
    public static JSONObject standInStatus() throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + StandInServer.PORT + "/status").openConnection();
        try (InputStream in = con.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // With the \A delimiter, next() returns the whole stream as one token; an empty body
            // makes next() throw NoSuchElementException.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /**
     * Each test is a new app process: the app's singletons, which keep a context, a request queue
     * or a package list, start again. (Robolectric keeps static fields between tests.)
     */
    public static void newProcess() {
        // Fields are found by name at run time, so renaming any of them makes this reset throw.
        ReflectionHelpers.setStaticField(KROAAAApi.class, "mInstance", null);
        ReflectionHelpers.setStaticField(KROMPApi.class, "mInstance", null);
        ReflectionHelpers.setStaticField(VideoStateManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppPromotionManager.class, "instance", null);
        // Clearing this makes the next ImageLoader take the new application context and its cache
        // folder.
        ReflectionHelpers.setStaticField(ImageLoader.class, "mSharedInstance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mSharedInstance", null);
    }

    /** The splash screen that the last launch showed. */
    public static ActivityController<SplashscreenActivity> splash;

    /**
     * Starts the app from its launcher: MainActivity asks for the splash screen, which runs until it
     * finishes; its result goes back to MainActivity, which then starts again with DownloadService
     * bound.
     */
    public static ActivityController<MainActivity> launch() throws Exception {
        newProcess();
        // Robolectric's setup() runs create, start, postCreate, resume and visible.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // As on Android, the service that the application binds starts after the launcher's onCreate.
        Application application = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(application, DownloadService.class);
        // The service is built and created directly, and its binder is registered so a bindService
        // call from the application receives it.
        DownloadService service = Robolectric.buildService(DownloadService.class, bind).create().get();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(application, DownloadService.class), service.onBind(bind));
        // Takes the intent that MainActivity passed to startActivityForResult, which starts the
        // splash below.
        Intent splashIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        shadowOf(main.get()).getNextStartedActivity();
        // MainActivity goes to the background while the splash runs.
        main.pause().stop();

        splash = Robolectric.buildActivity(SplashscreenActivity.class, splashIntent).setup();
        final Activity splashActivity = splash.get();
        // Returns when the splash is finishing or any dialog has appeared, so launch also returns
        // when the splash stops at a dialog.
        idleUntil(() -> splashActivity.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return main;
    }

    /** Hands the finished splash screen's result back to MainActivity and brings it to the front. */
    public static void returnFromSplash(ActivityController<MainActivity> main) throws Exception {
        Activity splashActivity = splash.get();
        // Delivers the splash's result code and data to MainActivity's onActivityResult, matched
        // by the intent the splash was started with.
        shadowOf(main.get()).receiveResult(splash.getIntent(), shadowOf(splashActivity).getResultCode(),
                shadowOf(splashActivity).getResultIntent());
        splash.pause().stop().destroy();
        main.restart().resume();
        // The condition holds at once, so the loop is skipped and one idle runs the messages
        // already posted, with no waiting.
        idleUntil(() -> true);
    }

    /** The page that a pager shows now. */
    public static View currentPage(ViewPager pager) {
        // Runs pending layout first, so child positions are current.
        idleUntil(() -> true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the child whose left edge equals the pager's scroll offset: pages
            // 1080 wide at scroll 2160 pick the child at left 2160.
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** A finger's tap on the middle of a view, a few seconds after the last one. */
    public static void tap(View view) throws Exception {
        // Moving the looper clock 3 seconds on first separates this tap in time from any earlier
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long time = SystemClock.uptimeMillis();
        // Coordinates are relative to the view, since the events go straight to its
        // dispatchTouchEvent.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down, well under the long-press timeout, so the pair counts as a
        // click.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> true);
    }

    /**
     * Throws ClassCastException when the view is not a TextView, and NullPointerException when the
     * id is not found under root.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the stand-in and the app and returns the home screen. */
    public static MainActivity home() throws Exception {
        startStandIn();
        ActivityController<MainActivity> main = launch();
        returnFromSplash(main);
        return main.get();
    }

    /** Taps the home page of the video at this position and returns its details page. */
    public static View openVideoDetails(MainActivity home, int position) throws Exception {
        ViewPager videos = (ViewPager) home.findViewById(nl.selvador.kro.aaaui.application.R.id.main_videos_viewpager);
        // false jumps without the scroll animation, so currentPage finds the page after a single
        // idle.
        videos.setCurrentItem(position, false);
        tap(currentPage(videos).findViewById(nl.selvador.kro.aaaui.application.R.id.video_item_body));
        // The tap is expected to bring up the details pager, whose current page is returned.
        return currentPage((ViewPager) home.findViewById(nl.selvador.kro.aaaui.application.R.id.video_details_viewpager));
    }
}
