/*
 * Works the video details, preferences and membership form through TestHost. Each test starts from
 * a new home activity and clicks views, letting pending work run after every click. The
 * preferences test starts a download, toggles the mobile-data box off and on to pause and resume
 * it, sets parental control, opens a logo link, and checks that a fragment shown without a
 * container replaces the visible one. The membership tests fill in the form for the video at
 * position 2: a known member unlocks it, while missing fields, a refusal and a stopped server each
 * lead to their own dialog message.
 */
package nl.selvador.kro.aaaui.application.fragments;

import static nl.selvador.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;

import nl.selvador.TestHost;
import nl.selvador.android.library.managers.Utils;
import nl.selvador.kro.aaa.library.video.managers.VideoStateManager;
import nl.selvador.kro.aaaui.application.KROAAAApplication;
import nl.selvador.kro.aaaui.application.R;
import nl.selvador.kro.aaaui.application.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Jobs 12 and 14: membership registration for locked videos, and the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesAndMembershipTest {

    private MainActivity home;

    @Before
    public void startApp() throws Exception {
        // Runs before each test, so every test gets its own home activity.
        home = TestHost.home();
    }

    private View openDetails(int position) throws Exception {
        return TestHost.openVideoDetails(home, position);
    }

    private static void click(View view) {
        view.performClick();
        // The condition is true from the start, so the wait ends as soon as TestHost.idleUntil
        // first checks it.
        TestHost.idleUntil(() -> true);
    }

    private String dialogMessage() {
        // While the request runs, the latest dialog is the progress dialog.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString() : "";
    }

    private View membershipForm(View details) {
        // After the unlock click, the form is looked up on the activity rather than inside the
        // details view.
        click(details.findViewById(R.id.video_details_item_unlock_button));
        return home.findViewById(R.id.membership_layout);
    }

    @Test
    public void preferencesSaveTheSettingsPauseAndResumeADownloadAndOpenTheLogos() throws Exception {
        View details = openDetails(0);
        click(details.findViewById(R.id.video_details_item_download_layout));
        // The first loading video's path is read just after the download starts, so the file can
        // be measured both while paused and after it completes.
        File file = new File(VideoStateManager.getInstance(home).getLoadingVideos().get(0).destinationpath);
        click(home.findViewById(R.id.video_details_preferences));

        View preferences = home.findViewById(R.id.preferences_root_view);
        assertEquals(home.getString(R.string.preferences_header), text(home.findViewById(R.id.main_fullscreen_additional_body), R.id.nav_bar_title));
        CheckBox mobileData = (CheckBox) preferences.findViewById(R.id.preferences_wifi);
        // The box starts checked; unchecking it must make Utils.loadThreeGPermission return false.
        assertTrue(mobileData.isChecked());
        click(mobileData);
        assertFalse(Utils.loadThreeGPermission(home));
        // Waits 1.5 seconds while paused; the file must then be shorter than its full 300016
        // bytes, with the download still listed.
        long paused = System.currentTimeMillis() + 1500;
        TestHost.idleUntil(() -> System.currentTimeMillis() > paused);
        assertTrue(file.length() < 300016);
        assertEquals(1, VideoStateManager.getInstance(home).getLoadingVideos().size());
        // Checking the box again resumes the download; the test waits until no video is loading
        // and then expects all 300016 bytes.
        click(mobileData);
        TestHost.idleUntil(() -> VideoStateManager.getInstance(home).getLoadingVideos().isEmpty());
        assertEquals(300016, file.length());

        // Parental control is stored after one click, the logo click starts an ACTION_VIEW intent,
        // and a page view for the settings screen must have been recorded.
        click(preferences.findViewById(R.id.preferences_parent_control));
        assertTrue(Utils.loadParentControl(home));
        click(preferences.findViewById(R.id.preferences_logo_kro));
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.kro.nl", browser.getDataString());
        assertTrue(TestHost.standInStatus().getJSONArray("pages").toString().contains("detectives.aaa.android.settingsscreen"));

        // Without a container, a fragment shows the next one in its own container.
        PreferencesFragment shown = (PreferencesFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_fullscreen_additional_body);
        PreferencesFragment next = new PreferencesFragment();
        shown.showFragment(next, true);
        // The wait ends only when the full-screen container holds the new fragment, so the old one
        // was replaced in that container.
        TestHost.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_fullscreen_additional_body) == next);
    }

    @Test
    public void aKnownMemberUnlocksTheLockedVideo() throws Exception {
        View details = openDetails(2);
        // Position 2 is the locked video, so its details show the unlock button.
        View form = membershipForm(details);
        ((EditText) form.findViewById(R.id.membership_number)).setText("1234567");
        ((EditText) form.findViewById(R.id.membership_postcode)).setText("1217 WB");
        click(form.findViewById(R.id.membership_store));
        // A known member closes the form; the test waits until its layout is gone from the
        // activity.
        TestHost.idleUntil(() -> home.findViewById(R.id.membership_layout) == null);

        KROAAAApplication application = (KROAAAApplication) RuntimeEnvironment.getApplication();
        assertEquals("1234567", application.getCustomerNumber());
        // The stored hash must be 32 characters long; its content is not checked.
        assertEquals(32, application.getCustomerHash().length());
        assertEquals(View.GONE, details.findViewById(R.id.video_details_item_unlock_layout).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.video_details_item_download_layout).getVisibility());
        View homePage = TestHost.currentPage((ViewPager) home.findViewById(R.id.main_videos_viewpager));
        // The home page's sector image must no longer be created from the locked icon resource.
        assertNotEquals(R.drawable.icon_locked,
                shadowOf(homePage.findViewById(R.id.video_item_sector_two_image).getBackground()).getCreatedFromResId());
        assertTrue(TestHost.standInStatus().getJSONArray("pages").toString().contains("detectives.aaa.android.loginscreen"));
    }

    @Test
    public void theFormAsksForMissingFieldsAndReportsRefusalsAndFailures() throws Exception {
        View form = membershipForm(openDetails(2));
        EditText number = (EditText) form.findViewById(R.id.membership_number);
        EditText postcode = (EditText) form.findViewById(R.id.membership_postcode);
        View store = form.findViewById(R.id.membership_store);

        // Three invalid submissions in turn: both fields empty, postcode empty, and a number of
        // only a space, which counts as empty; each gives its own message.
        click(store);
        assertEquals(home.getString(R.string.app_dialog_membership_and_postcode_empty_message), dialogMessage());
        number.setText("7654321");
        click(store);
        assertEquals(home.getString(R.string.app_dialog_postcode_empty_message), dialogMessage());
        number.setText(" ");
        postcode.setText("5611 AA");
        click(store);
        assertEquals(home.getString(R.string.app_dialog_membership_empty_message), dialogMessage());

        number.setText("7654321");
        postcode.setText("1217 WB");
        // Enter on the postcode field submits the form as the store button does; the server's
        // answer for this number must lead to the register-customer message.
        postcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestHost.idleUntil(() -> home.getString(R.string.app_dialog_info_register_customer_message).equals(dialogMessage()));

        // With the server stopped, storing gives the connection-error message and no customer hash
        // is kept, so it reads back as an empty string.
        StandInServer.stop();
        click(store);
        TestHost.idleUntil(() -> home.getString(R.string.app_dialog_connection_error_message).equals(dialogMessage()));
        assertEquals("", ((KROAAAApplication) RuntimeEnvironment.getApplication()).getCustomerHash());
    }
}
