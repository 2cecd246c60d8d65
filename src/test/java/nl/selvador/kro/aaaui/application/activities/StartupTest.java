/*
 * Drives the app's start through TestHost: launching MainActivity, which opens a splash screen,
 * returning from it, and then reading the home screen's pagers and counters. The online test
 * checks the splash result and its minimum duration, the lists and counts shown, and the
 * registration and page views recorded by the server. The offline test first starts online, then
 * stops StandInServer and relaunches, expecting the offline dialog followed by the lists kept from
 * the first start. A third test points TaskConnectionCheck at a socket that accepts connections
 * but never answers.
 */
package nl.selvador.kro.aaaui.application.activities;

import static nl.selvador.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import nl.selvador.TestHost;
import nl.selvador.android.library.ui.PageControl;
import nl.selvador.kro.aaa.library.net.startuptask.TaskConnectionCheck;
import nl.selvador.kro.aaaui.application.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Jobs 1 to 5 and 16: the start from the launcher, online and offline, up to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void onlineStartFetchesEverythingAndShowsItOnTheHomeScreen() throws Exception {
        TestHost.startStandIn();
        long start = System.currentTimeMillis();
        ActivityController<MainActivity> main = TestHost.launch();

        // The splash screen must report RESULT_OK and must stay up for at least one second.
        assertEquals(Activity.RESULT_OK, shadowOf(TestHost.splash.get()).getResultCode());
        assertTrue(System.currentTimeMillis() - start >= 1000);
        TestHost.returnFromSplash(main);
        MainActivity home = main.get();

        // pageView makes the requested position current before reading it, so the checks below see
        // the first video's page.
        View firstVideo = pageView(home, R.id.main_videos_viewpager, 0);
        assertEquals("De Detectives", text(firstVideo, R.id.video_item_title));
        assertEquals("De verdwenen schilderijen", text(firstVideo, R.id.video_item_episode_title));
        assertEquals("Seizoen 1", text(firstVideo, R.id.video_item_episode_series));
        assertEquals(View.VISIBLE, firstVideo.findViewById(R.id.video_item_is_new).getVisibility());
        View firstTip = pageView(home, R.id.main_tips_viewpager, 0);
        assertEquals("Zoek naar vingerafdrukken", text(firstTip, R.id.tip_item_episode_title));
        // The page controls hold one child per item: five videos and three tips, the same numbers
        // as the counters below.
        assertEquals(5, ((PageControl) home.findViewById(R.id.main_videos_pagecontrol)).getChildCount());
        assertEquals(3, ((PageControl) home.findViewById(R.id.main_tips_pagecontrol)).getChildCount());
        assertEquals("5", text(home.findViewById(android.R.id.content), R.id.main_videos_not_watched));
        assertEquals("3", text(home.findViewById(android.R.id.content), R.id.main_tips_not_watched));

        JSONObject recorded = TestHost.standInStatus();
        // Exactly one registration must be recorded for the start.
        assertEquals(1, recorded.getJSONArray("registrations").length());
        String pages = recorded.getJSONArray("pages").toString();
        assertTrue(pages, pages.contains("\"page\":\"detectives.aaa.android.loadingscreen\""));
        assertTrue(pages, pages.contains("\"page\":\"detectives.aaa.android.mainscreen\""));
        // The page views must name both the loading screen and the main screen and carry the
        // category and site type in their query.
        assertTrue(pages, pages.contains("category=detectives&po_sitetype=plus"));
    }

    @Test
    public void offlineStartShowsTheDialogAndThenTheCachedLists() throws Exception {
        TestHost.startStandIn();
        // The first, online start leaves lists for the offline start to show; its activity is torn
        // down and the server stopped before the relaunch.
        ActivityController<MainActivity> online = TestHost.launch();
        TestHost.returnFromSplash(online);
        online.pause().stop().destroy();
        StandInServer.stop();

        ActivityController<MainActivity> main = TestHost.launch();
        // The offline notice is the latest dialog, and its neutral button is pressed before
        // returning from the splash.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home(main).getString(R.string.app_dialog_info_mode_offline), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestHost.returnFromSplash(main);

        View firstVideo = pageView(main.get(), R.id.main_videos_viewpager, 0);
        assertEquals("De verdwenen schilderijen", text(firstVideo, R.id.video_item_episode_title));
        // The adapters hold the kept items, five videos and three tips, as in the online start.
        assertEquals(5, ((ViewPager) main.get().findViewById(R.id.main_videos_viewpager)).getAdapter().getCount());
        assertEquals(3, ((ViewPager) main.get().findViewById(R.id.main_tips_viewpager)).getAdapter().getCount());
    }

    @Test
    public void aConnectionCheckThatGetsNoAnswerCountsAsOffline() throws Exception {
        // The ServerSocket queues connections in its backlog of 50 but never reads or answers, so
        // the check can only end by giving up; try-with-resources closes the socket after the
        // assertion.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("localhost"))) {
            TaskConnectionCheck check = new TaskConnectionCheck(RuntimeEnvironment.getApplication(),
                    "http://localhost:" + silent.getLocalPort() + "/");
            List<Boolean> connected = new ArrayList<Boolean>();
            // Each listener call adds its result, and the test expects exactly one call, with
            // false.
            check.addListener(connected::add);
            check.execute();
            TestHost.idleUntil(() -> !connected.isEmpty());
            assertEquals("[false]", connected.toString());
        }
    }

    private static MainActivity home(ActivityController<MainActivity> main) {
        return main.get();
    }

    /**
     * The current item is set without smooth scrolling before asking TestHost for the current
     * page, so the view returned is the one at position.
     */
    private static View pageView(MainActivity home, int pagerId, int position) {
        ViewPager pager = (ViewPager) home.findViewById(pagerId);
        pager.setCurrentItem(position, false);
        return TestHost.currentPage(pager);
    }
}
