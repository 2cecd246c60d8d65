/*
 * Opens the second home tip by tapping its body and checks the details page, and checks that the
 * videos-and-tips menu is hidden. After the watch delay it checks that the new marker is gone on
 * both pages and that the unwatched count has dropped. Last, it checks that going back shows the
 * menu again.
 */
package nl.selvador.kro.aaaui.application.fragments;

import static nl.selvador.TestHost.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import nl.selvador.TestHost;
import nl.selvador.kro.aaaui.application.R;
import nl.selvador.kro.aaaui.application.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 13: a tip's details, marked watched after two seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class TipDetailsTest {

    @Test
    public void tappedTipShowsItsDetailsAndCountsAsWatchedAfterTwoSeconds() throws Exception {
        MainActivity home = TestHost.home();
        ViewPager homeTips = (ViewPager) home.findViewById(R.id.main_tips_viewpager);
        homeTips.setCurrentItem(1, false);
        View homeTip = TestHost.currentPage(homeTips);

        TestHost.tap(homeTip.findViewById(R.id.tip_item_body));

        View details = TestHost.currentPage((ViewPager) home.findViewById(R.id.tip_details_viewpager));
        assertEquals(View.GONE, home.findViewById(R.id.main_videos_and_tips_menu).getVisibility());
        assertEquals("Schrijf een geheim bericht", text(details, R.id.nav_bar_title));
        assertEquals("Citroensap wordt zichtbaar als je het verwarmt.", text(details, R.id.tip_details_item_published_at));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tip_details_item_is_new).getVisibility());

        // The predicate turns true only after 2.5 s of wall-clock time, half a second past the
        // two-second delay, so the delay has run out before the checks below.
        long watched = System.currentTimeMillis() + 2500;
        TestHost.idleUntil(() -> System.currentTimeMillis() > watched);

        assertEquals(View.INVISIBLE, details.findViewById(R.id.tip_details_item_is_new).getVisibility());
        // The home page view taken before the tap is checked as well, so the marker must also be
        // cleared on the page behind the details.
        assertEquals(View.INVISIBLE, homeTip.findViewById(R.id.tip_item_is_new).getVisibility());
        assertEquals("2", text(home.findViewById(android.R.id.content), R.id.main_tips_not_watched));

        home.onBackPressed();
        TestHost.idleUntil(() -> true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_videos_and_tips_menu).getVisibility());
    }
}
