/*
 * Drives the video details pages of the home activity: what a page shows, and how it follows the
 * home carousel. It covers downloading, cancelling, queueing and deleting a video, playing a
 * download through VideoServer, and streaming by stream URL or ODI. It also covers the dialogs and
 * pauses that parental control, mobile data and Wi-Fi changes bring. Each test starts from the
 * home activity made in startApp and opens a page through openDetails. It then acts on views by id
 * and waits with TestHost.idleUntil on files, views or started intents rather than on fixed steps.
 * Downloads are checked on disk through downloadFile, and played bytes against plaintext.
 */
package nl.selvador.kro.aaaui.application.fragments;

import static nl.selvador.TestHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.selvador.TestHost;
import nl.selvador.android.library.managers.Utils;
import nl.selvador.android.library.ui.KROProgressBar;
import nl.selvador.kro.aaa.library.video.drm.VideoServer;
import nl.selvador.kro.aaa.library.video.managers.DownloadService;
import nl.selvador.kro.aaa.library.video.managers.VideoStateManager;
import nl.selvador.kro.aaaui.application.R;
import nl.selvador.kro.aaaui.application.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 6 to 11 and 17: video details, downloads, playback of a download, streaming, and the
 * download service's reaction to Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest {

    private MainActivity home;

    @Before
    public void startApp() throws Exception {
        home = TestHost.home();
    }

    /** Taps the home page of the video at this position and returns its details page. */
    private View openDetails(int position) throws Exception {
        return TestHost.openVideoDetails(home, position);
    }

    /**
     * Builds the path the app gives this video's download from VideoStateManager's content model
     * for the video at this position in its list; the file may not exist yet, so callers check
     * exists or length.
     */
    private File downloadFile(int position) {
        return new File(VideoStateManager.createContentModel(RuntimeEnvironment.getApplication(),
                VideoStateManager.getInstance(home).getVideosList().get(position)).destinationpath);
    }

    /**
     * Clicks the view directly and then calls TestHost.idleUntil with a condition that is already
     * true, the step used after each action in these tests before views are checked.
     */
    private static void click(View details, int id) {
        details.findViewById(id).performClick();
        TestHost.idleUntil(() -> true);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the neutral button of the latest dialog, so it fits only dialogs whose confirming
     * choice sits on that button, as the delete, cancel and mobile-network dialogs used here do.
     */
    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestHost.idleUntil(() -> true);
    }

    @Test
    public void detailsShowTheVideoAndFollowTheHomeCarousel() throws Exception {
        View details = openDetails(0);

        assertEquals(View.GONE, home.findViewById(R.id.main_videos_and_tips_menu).getVisibility());
        assertEquals("De Detectives", text(details, R.id.nav_bar_title));
        assertEquals("De verdwenen schilderijen", text(details, R.id.video_details_item_episode_title));
        assertEquals("Seizoen 1", text(details, R.id.video_details_item_episode_series));
        assertEquals("00:26", text(details, R.id.video_details_item_duration));
        // The downloaded file is 300016 bytes, which is 292.98 KB, so the size is shown in whole
        // kilobytes rounded down.
        assertEquals("292 KB", text(details, R.id.video_details_item_size));
        // The expected date is today plus 90 days, written as day, month name and year;
        // Calendar.MONTH counts from 0, so January picks the first entry of month_names.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 90);
        assertEquals("Beschikbaar tot " + end.get(Calendar.DAY_OF_MONTH) + " "
                + home.getResources().getStringArray(R.array.month_names)[end.get(Calendar.MONTH)] + " " + end.get(Calendar.YEAR),
                text(details, R.id.video_details_item_date));
        assertTrue(text(details, R.id.video_details_item_description).startsWith("In het museum"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.video_details_item_stream_layout).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.video_details_item_download_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.video_details_item_delete_layout).getVisibility());

        ((ViewPager) home.findViewById(R.id.video_details_viewpager)).setCurrentItem(2, false);
        // Moving the details pager to page 2 must move the home videos pager to the same page; the
        // video there is locked, so its page offers unlocking instead of downloading.
        TestHost.idleUntil(() -> true);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.main_videos_viewpager)).getCurrentItem());
        View locked = TestHost.currentPage((ViewPager) home.findViewById(R.id.video_details_viewpager));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.video_details_item_unlock_layout).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.video_details_item_download_layout).getVisibility());
    }

    @Test
    public void downloadedVideoPlaysDecryptedThroughTheLocalServerAndCanBeDeleted() throws Exception {
        View details = openDetails(0);
        File file = downloadFile(0);
        List<Integer> heard = new ArrayList<Integer>();
        // Collects the what code of every message that DownloadService sends back to the client
        // registered here, reaching the activity's Messenger to the service through its private
        // mService field.
        Message register = Message.obtain(null, DownloadService.MSG_REGISTER_CLIENT);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper(), message -> heard.add(message.what)));
        ((Messenger) ReflectionHelpers.getField(home, "mService")).send(register);

        click(details, R.id.video_details_item_download_layout);
        assertEquals(View.VISIBLE, details.findViewById(R.id.video_details_item_progress_layout).getVisibility());
        // This wait ends when the delete option shows, after which the file is expected at full
        // length and the completion message among those heard.
        TestHost.idleUntil(() -> details.findViewById(R.id.video_details_item_delete_layout).getVisibility() == View.VISIBLE);

        // 300016 bytes are the 300000 played bytes checked below plus 16 more, the zero padding
        // that StandInServer.file appends before encrypting.
        assertEquals(300016, file.length());
        assertTrue(heard.toString(), heard.contains(DownloadService.MSG_DOWNLOADCOMPLETE));
        assertTrue(((KROProgressBar) details.findViewById(R.id.video_details_item_progress_bar)).getProgress() > 0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.video_details_item_stream_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.video_details_item_download_layout).getVisibility());
        View homePage = TestHost.currentPage((ViewPager) home.findViewById(R.id.main_videos_viewpager));
        // The video's home carousel page now carries the downloaded icon, checked by the resource
        // id its background was made from.
        assertEquals(R.drawable.icon_downloaded,
                shadowOf(homePage.findViewById(R.id.video_item_sector_two_image).getBackground()).getCreatedFromResId());

        // A second tap while the local server is still switching to the video.
        details.findViewById(R.id.video_details_item_stream_layout).performClick();
        // Polls VideoServer's private mListenThread every 10 ms until it is null or 5 s have
        // passed; the loop does not fail on timeout, the tap below just goes ahead.
        VideoServer server = VideoServer.getInstance(home);
        long end = System.currentTimeMillis() + 5000;
        while (ReflectionHelpers.getField(server, "mListenThread") != null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        click(details, R.id.video_details_item_stream_layout);
        TestHost.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        byte[] played;
        // The player intent carries a URL on the local video server; read whole, it must equal the
        // first 300000 bytes of the repeated sample, so the 16 padding bytes are not served.
        try (InputStream in = new URL(player.getData().toString()).openStream()) {
            played = in.readAllBytes();
        }
        assertArrayEquals(plaintext(300000), played);

        // Leaving the screen while the server prepares the video starts no player.
        details.findViewById(R.id.video_details_item_stream_layout).performClick();
        // Pressing back right after the tap and then waiting a wall-clock second checks that
        // closing the details drops the player start; getNextStartedActivity returns null when no
        // activity was started.
        home.onBackPressed();
        long left = System.currentTimeMillis() + 1000;
        TestHost.idleUntil(() -> System.currentTimeMillis() > left);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Back closed the details, so they are opened again to reach the delete option.
        View again = openDetails(0);
        click(again, R.id.video_details_item_delete_layout);
        confirm();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, again.findViewById(R.id.video_details_item_download_layout).getVisibility());
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        View details = openDetails(0);
        File file = downloadFile(0);

        click(details, R.id.video_details_item_download_layout);
        // Cancelling waits until some bytes are on disk, so the test covers removing a partly
        // written file.
        TestHost.idleUntil(() -> file.exists() && file.length() > 0);
        click(details, R.id.video_details_item_cancel_layout);
        confirm();
        TestHost.idleUntil(() -> details.findViewById(R.id.video_details_item_download_layout).getVisibility() == View.VISIBLE);

        // A further wall-clock second passes before the checks, so the file must still be absent
        // after the download's work has had time to act.
        long settled = System.currentTimeMillis() + 1000;
        TestHost.idleUntil(() -> System.currentTimeMillis() > settled);
        assertFalse(file.exists());
        assertEquals(0, VideoStateManager.getInstance(home).getLoadingVideos().size());
        assertEquals(View.GONE, details.findViewById(R.id.video_details_item_cancel_layout).getVisibility());
    }

    @Test
    public void aQueuedDownloadStartsWhenTheOneBeforeItCompletes() throws Exception {
        click(openDetails(0), R.id.video_details_item_download_layout);
        ViewPager pages = (ViewPager) home.findViewById(R.id.video_details_viewpager);
        pages.setCurrentItem(3, false);
        click(TestHost.currentPage(pages), R.id.video_details_item_download_layout);
        // File 0 is still short of its 300016 bytes, so the second download is asked for while the
        // first one is running.
        assertTrue(downloadFile(0).length() < 300016);

        // Both files reach full length, 300016 and 150016 bytes, each a plaintext length plus 16,
        // and the loading list empties.
        TestHost.idleUntil(() -> downloadFile(0).length() == 300016 && downloadFile(3).length() == 150016
                && VideoStateManager.getInstance(home).getLoadingVideos().isEmpty());
    }

    @Test
    public void streamsByStreamUrlOrOdiOrSaysItIsUnavailable() throws Exception {
        click(openDetails(1), R.id.video_details_item_stream_layout);
        confirm(); // streaming over the mobile network
        String streamUrl = shadowOf(home).getNextStartedActivity().getDataString();
        // The player gets the URL from the stream answer directly, and its content is 200000 bytes
        // of the repeated sample.
        assertEquals("http://localhost:18080/streams/102.mp4", streamUrl);
        try (InputStream in = new URL(streamUrl).openStream()) {
            assertArrayEquals(plaintext(200000), in.readAllBytes());
        }

        ((ViewPager) home.findViewById(R.id.video_details_viewpager)).setCurrentItem(0, false);
        // Position 0 is streamed through ODI, whose answer arrives later, so the test waits for
        // the started activity before taking it.
        click(TestHost.currentPage((ViewPager) home.findViewById(R.id.video_details_viewpager)), R.id.video_details_item_stream_layout);
        confirm();
        TestHost.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent odi = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, odi.getAction());
        assertEquals("http://localhost:18080/streams/101.mp4", odi.getDataString());

        ((ViewPager) home.findViewById(R.id.video_details_viewpager)).setCurrentItem(4, false);
        click(TestHost.currentPage((ViewPager) home.findViewById(R.id.video_details_viewpager)), R.id.video_details_item_stream_layout);
        confirm();
        // Position 4 cannot be streamed, so after confirming, the test waits until the latest
        // dialog shows the video error message.
        TestHost.idleUntil(() -> home.getString(R.string.app_dialog_video_error_message).equals(shadowOf(dialog()).getMessage().toString()));
    }

    @Test
    public void downloadsFollowParentalControlAndTheMobileDataRules() throws Exception {
        View details = openDetails(3);
        // Each click leaves a new dialog and dialog() reads the latest, so each check sees the
        // message of the rule just set up: parental control first, then a refusal of mobile data,
        // then no network at all.
        Utils.saveParentControl(home, true);
        click(details, R.id.video_details_item_download_layout);
        assertEquals(home.getString(R.string.app_dialog_info_child_control_message), shadowOf(dialog()).getMessage().toString());

        Utils.saveParentControl(home, false);
        Utils.saveThreeGPermission(home, false);
        click(details, R.id.video_details_item_download_layout);
        assertEquals(home.getString(R.string.app_dialog_download_with_three_g_message), shadowOf(dialog()).getMessage().toString());
        // With mobile data refused the download does not start, so no file is created.
        assertFalse(downloadFile(3).exists());

        // Removing the active network and every known network leaves the app with no connection,
        // which gives the no-Wi-Fi message.
        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).clearAllNetworks();
        click(details, R.id.video_details_item_download_layout);
        assertEquals(home.getString(R.string.app_dialog_info_no_wifi_connection), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void wifiGoingAwayPausesADownloadOnMobileDataAndItsReturnResumesIt() throws Exception {
        View details = openDetails(0);
        File file = downloadFile(0);
        click(details, R.id.video_details_item_download_layout);
        TestHost.idleUntil(() -> file.length() > 0);

        // Refusing mobile data before the Wi-Fi-disabled broadcast makes the download pause rather
        // than go on over mobile data.
        Utils.saveThreeGPermission(home, false);
        home.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // After 1.5 s the file is still short and the video still counts as loading, so the
        // download is paused, not cancelled.
        long paused = System.currentTimeMillis() + 1500;
        TestHost.idleUntil(() -> System.currentTimeMillis() > paused);
        long pausedLength = file.length();
        assertTrue(pausedLength < 300016);
        assertEquals(1, VideoStateManager.getInstance(home).getLoadingVideos().size());

        // Wi-Fi coming back resumes the same download, which then ends with the file at full
        // length.
        home.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        TestHost.idleUntil(() -> details.findViewById(R.id.video_details_item_delete_layout).getVisibility() == View.VISIBLE);
        assertEquals(300016, file.length());
        assertNotNull(file);
    }

    /**
     * Repeats the sample file, read relative to the working directory, up to the given length, as
     * the server makes its video bytes, so played bytes compare whole; a 10-byte sample and length
     * 25 give the sample twice and then its first 5 bytes.
     */
    private static byte[] plaintext(int length) throws Exception {
        byte[] sample = Files.readAllBytes(new File("stubs/data/video-sample.txt").toPath());
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = sample[i % sample.length];
        }
        return result;
    }
}
