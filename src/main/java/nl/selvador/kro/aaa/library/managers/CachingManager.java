/*
 * Stores JSON strings in app-private files, one file per key, where the file name is the MD5 hash
 * of the key. The typed readers parse cached videos and tips into model lists, and the savers turn
 * model lists into JSON arrays. Every read and write goes through readCache, writeCache and
 * getCacheName, so a save and a read with the same key always meet in the same file. Failures are
 * caught inside the class, so callers see an empty list or null instead of an exception.
 */
package nl.selvador.kro.aaa.library.managers;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.selvador.android.library.crypt.MD5;
import nl.selvador.kro.aaa.library.models.TipItem;
import nl.selvador.kro.aaa.library.models.VideoContentModel;
import nl.selvador.kro.aaa.library.models.VideoItem;
import nl.selvador.kro.aaa.library.net.requests.GetTipsApiRequest;
import nl.selvador.kro.aaa.library.net.requests.GetVideosApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local cache manager.
 */
public class CachingManager {

    /**
     * Keys for entries that have no API request identifier; getCacheName hashes each one into its
     * own file name, separate from the API response files.
     */
    private static final String TIP_WATCHED = "TIP_WATCHED";
    private static final String VIDEO_WATCHED = "VIDEO_WATCHED";
    private static final String VIDEO_IN_PROGRESS = "VIDEO_IN_PROGRESS";
    private static final String VIDEO_ALREADY_HAVE = "VIDEO_ALREADY_HAVE";

    // --------------------------------------------------------------------------
    // Simple helpers
    // --------------------------------------------------------------------------

    public static List<VideoItem> readVideosList(Context context) {
        // readCache returns null for a missing, unreadable or empty file, and the check below
        // turns each of those cases into an empty list.
        String json = readCache(context, getCacheName(GetVideosApiRequest.REQUEST_IDENTIFIER_GET_VIDEOS));

        ArrayList<VideoItem> videosList = new ArrayList<VideoItem>();

        if (json != null && json.length() > 0) {
            try {
                // The video cache is a bare JSON array, the form saveVideosList writes. A
                // JSONException stops the loop but keeps the items already added: with three
                // entries and a bad third one, the list holds two.
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    VideoItem tempItem = new VideoItem();
                    tempItem.parseJson(jsonArray.getJSONObject(i));
                    videosList.add(tempItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return videosList;
    }

    public static ArrayList<TipItem> readTipItems(Context context) {
        // The same empty-list rule as readVideosList applies here when nothing is cached.
        String json = readCache(context, getCacheName(GetTipsApiRequest.REQUEST_IDENTIFIER_GET_TIPS));

        ArrayList<TipItem> tipList = new ArrayList<TipItem>();

        if (json != null && json.length() > 0) {
            try {
                // Unlike the video cache, tips are read as a JSON object that wraps its items in a
                // "results" array.
                JSONObject jsonObject = new JSONObject(json);
                // getJSONArray throws when "results" is missing or is not an array, and the catch
                // then returns whatever was parsed, which here is an empty list.
                JSONArray resultsJA = jsonObject.getJSONArray("results");

                for (int i = 0; i < resultsJA.length(); i++) {
                    TipItem tempItem = new TipItem();
                    tempItem.parseJson(resultsJA.getJSONObject(i));
                    tipList.add(tempItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return tipList;
    }

    public static void saveVideosList(Context context, List<VideoItem> videosList) {
        // Each video's createJson string is parsed back into a JSONObject, so the array holds
        // objects rather than quoted strings. A video whose JSON fails is skipped, and the others
        // are still saved.
        JSONArray videosJA = new JSONArray();
        for (VideoItem video : videosList) {
            try {
                String videoJson = video.createJson();
                videosJA.put(new JSONObject(videoJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // This uses the same identifier that readVideosList reads from, so the list round-trips,
        // and each save replaces the whole previous list.
        saveResponse(context, GetVideosApiRequest.REQUEST_IDENTIFIER_GET_VIDEOS, videosJA.toString());
    }

    public static void saveAlreadyHave(Context context, List<VideoContentModel> alreadyHave) {
        // Unlike saveVideosList, any failure here aborts the whole save, so nothing is written and
        // the earlier file stays as it was.
        try {
            JSONArray alreadyHaveArray = new JSONArray();
            VideoContentModel tempModel;
            JSONObject tempObject;
            for (int i = 0; i < alreadyHave.size(); i++) {
                tempModel = alreadyHave.get(i);
                tempObject = new JSONObject(tempModel.createJson());
                alreadyHaveArray.put(tempObject);
            }

            saveVideoAlreadyHave(context, alreadyHaveArray.toString());
        } catch (Exception e) {

        }
    }


    public static void saveInProgress(Context context, List<VideoContentModel> inProgress) {
        // Has the same all-or-nothing behaviour as saveAlreadyHave: one model that fails leaves
        // the previous in-progress file untouched.
        try {
            JSONArray inProgressArray = new JSONArray();
            VideoContentModel tempModel;
            JSONObject tempObject;
            for (int i = 0; i < inProgress.size(); i++) {
                tempModel = inProgress.get(i);
                tempObject = new JSONObject(tempModel.createJson());
                inProgressArray.put(tempObject);
            }

            saveVideoInProgress(context, inProgressArray.toString());
        } catch (Exception e) {

        }
    }


    /**
     * Keyed by the API method identifier, so readVideosList and readTipItems pick up responses
     * that were saved under their request identifiers.
     */
    public static void saveResponse(Context context, String methodIdentifier, String json) {
        writeCache(context, getCacheName(methodIdentifier), json);
    }

    public static void saveVideoInProgress(Context context, String jsonToSave) {
        writeCache(context, getCacheName(CachingManager.VIDEO_IN_PROGRESS), jsonToSave);
    }

    public static void saveVideoAlreadyHave(Context context, String jsonToSave) {
        writeCache(context, getCacheName(CachingManager.VIDEO_ALREADY_HAVE), jsonToSave);
    }

    public static void saveVideoWatchedList(Context context, String jsonToSave) {
        writeCache(context, getCacheName(CachingManager.VIDEO_WATCHED), jsonToSave);
    }

    public static void saveTipWatchedList(Context context, String jsonToSave) {
        writeCache(context, getCacheName(CachingManager.TIP_WATCHED), jsonToSave);
    }

    /**
     * The raw readers return the stored JSON text unparsed, or null when nothing usable is cached.
     */
    public static String readVideoInProgress(Context context) {
        return readCache(context, getCacheName(CachingManager.VIDEO_IN_PROGRESS));
    }

    public static String readVideoAlreadyHave(Context context) {
        return readCache(context, getCacheName(CachingManager.VIDEO_ALREADY_HAVE));
    }

    public static String readVideoWatchedList(Context context) {
        return readCache(context, getCacheName(CachingManager.VIDEO_WATCHED));
    }

    public static String readTipWatchedList(Context context) {
        return readCache(context, getCacheName(CachingManager.TIP_WATCHED));
    }

    // --------------------------------------------------------------------------
    // WRAPPERS
    // --------------------------------------------------------------------------

    /**
     * Read cache.
     * @param context   the context
     * @param cacheName cache name
     * @return cached data as String, or null when nothing was read
     */
    private static String readCache(Context context, String cacheName) {
        InputStream in = null;
        // Stays null unless the read finishes, which is how a failure reaches the null result
        // below.
        StringBuffer jsonString = null;

        try {
            // openFileInput throws when nothing has been cached under this name; the catch then
            // leaves jsonString null.
            FileInputStream fis = context.openFileInput(cacheName);
            in = new BufferedInputStream(fis);

            // The bytes are decoded once at the end, so a character split across two reads stays whole.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] content = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = in.read(content)) != -1) {
                bytes.write(content, 0, bytesRead);
            }
            // Decodes with the platform default charset, the same one writeCache uses through
            // getBytes.
            jsonString = new StringBuffer(new String(bytes.toByteArray()));
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // An empty file is reported as null, the same as a missing file.
        return jsonString != null && jsonString.length() > 0 ? jsonString.toString() : null;
    }

    /**
     * Write cache.
     * @param context   the context
     * @param cacheName cache name
     * @param content   cache content
     */
    private static void writeCache(Context context, String cacheName, String content) {
        try {
            // Opening with MODE_PRIVATE replaces any existing file, so each write overwrites the
            // previous content completely.
            FileOutputStream fos = context.openFileOutput(cacheName, Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get cache file name.
     * @param method api method
     * @return return md5 for api method
     */
    private static String getCacheName(String method) {
        // Any key maps to a fixed-length hash name, and the same key always yields the same file.
        StringBuffer buffer = new StringBuffer();
        buffer.append(method);

        return MD5.stringToMD5(buffer.toString());
    }

}
