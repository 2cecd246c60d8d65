/*
 * Checks the mobile-portal slider in the home activity end to end. It covers the news and app
 * lists it loads, the image carousel and its page control, and opening the sliding drawer by
 * dragging its handle. It also covers the events the slider reports, a page counter hit, links out
 * from news and apps, and closing the drawer. A launchable app is installed first, so one app
 * entry shows as installed and opens that app, while the other opens its store page. Touches go
 * through dispatchTouchEvent helpers, and TestHost.idleUntil waits on each state.
 */
package nl.selvador.kro.mobileportal;

import static nl.selvador.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.selvador.TestHost;
import nl.selvador.android.library.ui.PageControl;
import nl.selvador.kro.aaaui.application.activities.MainActivity;
import nl.selvador.kro.mobileportal.interfaces.IKROSliderListener;
import nl.selvador.kro.mobileportal.widget.KROSlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 15: the mobile-portal slider on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderTest {

    private static final String INSTALLED_APP = "nl.kro.example.puzzel";

    @Test
    public void bounceLoadsNewsAndAppsAndTheDrawerOpensShowsThemAndCloses() throws Exception {
        // Installed before the home activity starts, so the package is present when the app list
        // is built.
        installLaunchableApp(INSTALLED_APP);
        MainActivity home = TestHost.home();
        LinearLayout news = (LinearLayout) home.findViewById(R.id.news_layout);
        LinearLayout apps = (LinearLayout) home.findViewById(R.id.appPromotionLayout);
        TestHost.idleUntil(() -> news.getChildCount() == 2 && apps.getChildCount() == 2);

        ViewPager carousel = (ViewPager) home.findViewById(R.id.images_slider);
        assertEquals(4, carousel.getAdapter().getCount());
        assertEquals(2, ((PageControl) home.findViewById(R.id.images_pagecontrol)).getChildCount());
        assertEquals("Achter de schermen", text(news.getChildAt(0), R.id.news_title_text));
        assertEquals("Vragen aan de échte politie", text(news.getChildAt(1), R.id.news_subtitle_text));
        assertEquals("KRO Puzzelpret", text(apps.getChildAt(0), R.id.app_promotion_title_text));
        assertEquals("Geïnstalleerd", text(apps.getChildAt(0), R.id.app_promotion_is_installed_text));
        assertEquals("Gratis", text(apps.getChildAt(1), R.id.app_promotion_is_installed_text));

        KROSlider slider = (KROSlider) home.getKROSlider();
        // Reads the slider's own listener through its private sliderListener field, then installs
        // one that records each event and passes it on, so the app's handling still runs while the
        // test sees the scroll and opened events.
        IKROSliderListener body = ReflectionHelpers.getField(slider, "sliderListener");
        List<Integer> events = new ArrayList<Integer>();
        slider.setSliderEventListener(event -> {
            events.add(event);
            body.onSliderEvent(event);
        });
        KROSlidingDrawer drawer = (KROSlidingDrawer) home.findViewById(R.id.main_sliding_drawer);
        dragHandleLeft(drawer, home.findViewById(R.id.main_slider_handle));
        TestHost.idleUntil(drawer::isOpened);
        assertTrue(events.toString(), events.containsAll(Arrays.asList(IKROSliderListener.EVENT_SLIDER_START_SCROLL,
                IKROSliderListener.EVENT_SLIDER_END_SCROLL, IKROSliderListener.EVENT_SLIDER_OPENED)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider_body_frame_layout).getVisibility());
        // Opening the drawer must produce a counter hit for the main screen, read from the pages
        // the status endpoint recorded.
        TestHost.idleUntil(() -> TestHost.standInStatus().getJSONArray("pages").toString()
                .contains("\"query\":\"kro.appoverlay.android.mainscreen&category=kro&po_sitetype=plus"));
        // The carousel starts on page 1 and moves to page 2 by itself.
        assertEquals(1, carousel.getCurrentItem());
        TestHost.idleUntil(() -> carousel.getCurrentItem() == 2);
        // Shown again, a page is found by its position: the one laid out in its place.
        assertEquals(2 * carousel.getWidth(), ((View) carousel.getAdapter().instantiateItem(carousel, 2)).getLeft());

        touch(news.getChildAt(0).findViewById(R.id.news_open_button));
        assertEquals("http://www.kro.nl/achterdeschermen", shadowOf(home).getNextStartedActivity().getDataString());
        // The installed app's entry starts an activity of that package, while the other entry
        // opens its store page URL.
        touch(apps.getChildAt(0));
        assertEquals(INSTALLED_APP, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        touch(apps.getChildAt(1));
        assertEquals("http://play.example/store/apps/details?id=nl.kro.example.weetjes",
                shadowOf(home).getNextStartedActivity().getDataString());

        // The right button of the slider body's nav bar closes the drawer and hides the body
        // frame.
        home.findViewById(R.id.slider_body_linear_layout).findViewById(R.id.nav_bar_button_right).performClick();
        TestHost.idleUntil(() -> !drawer.isOpened());
        assertEquals(View.GONE, home.findViewById(R.id.slider_body_frame_layout).getVisibility());
    }

    /**
     * Registers the package with Robolectric's package manager and gives it an activity with a
     * MAIN and LAUNCHER filter, so a launch intent for the package resolves to that activity.
     */
    private static void installLaunchableApp(String packageName) {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(application.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** A finger that drags the handle from the right edge to the left edge. */
    private static void dragHandleLeft(View drawer, View handle) {
        // Works in the drawer's coordinates: the handle's window position less the drawer's, plus
        // half the handle's size, so the finger lands on the handle's centre.
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] origin = new int[2];
        drawer.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, each a tenth of x further left, so x = 300 gives 270, 240 and so
        // on to 0, where the finger lifts at 220 ms.
        for (int step = 1; step <= 10; step++) {
            drawer.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x - step * x / 10, y, 0));
        }
        drawer.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /**
     * Presses and lifts at (5, 5) inside the view, 50 ms apart, then calls idleUntil before the
     * caller checks.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        TestHost.idleUntil(() -> true);
    }
}
