/*
 * Parses a video item from JSON that has non-ASCII text in its title and nested season and show
 * objects, then checks the DRM name that VideoContentModel derives from it. The expected value is
 * compared literally, so any change in which fields are used, their order or their encoding
 * changes the name and fails the test.
 */
package nl.selvador.kro.aaa.library.models;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoContentModelTest {

    @Test
    public void drmNameIsTheMd5OfTitleSequencesAndShowTitle() throws Exception {
        VideoItem item = new VideoItem();
        // The item's own sequence sits at the top level, while the season's sequence and the
        // show's title come from nested objects.
        item.parseJson(new JSONObject("{\"id\":1,\"title\":\"De verdwenen één\",\"sequence\":3,"
                + "\"season\":{\"sequence\":2},\"show\":{\"title\":\"Detectives\"}}"));

        // The MD5 of the UTF-8 bytes of "De verdwenen één23Detectives", as 32 lower-case hex digits.
        assertEquals("c15b5250eb71ecf29412547d8ad51656", VideoContentModel.createDRMName(item));
    }

}
