/*
 * Saves a one-item video list through CachingManager and reads it back, checking that a long run
 * of two-byte characters survives wherever the reader's buffer boundary falls.
 */
package nl.selvador.kro.aaa.library.managers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.selvador.kro.aaa.library.models.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CachingManagerTest {

    @Test
    public void accentedTextComesBackWholeWhereverTheReadBufferSplitsIt() {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder accents = new StringBuilder();
        // 700 characters of two UTF-8 bytes each make 1400 bytes, enough to pass byte 1024;
        // whatever the title's offset in the saved data, one of the two start parities puts a
        // character across that boundary.
        for (int i = 0; i < 700; i++) {
            accents.append('é');
        }
        // Two titles one byte apart: in one of them a two-byte character straddles byte 1024.
        for (String title : new String[] {accents.toString(), "a" + accents}) {
            VideoItem video = new VideoItem();
            video.setTitle(title);
            List<VideoItem> videos = new ArrayList<VideoItem>();
            videos.add(video);

            CachingManager.saveVideosList(context, videos);

            // The whole title is compared, so a character split at the boundary would change the
            // text and fail the test.
            assertEquals(title, CachingManager.readVideosList(context).get(0).getTitle());
        }
    }
}
