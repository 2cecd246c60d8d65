/*
 * Static helpers used across the app: stream copying, image URL and size calculation, small
 * settings in SharedPreferences, network checks that gate downloads, opening URLs in a browser,
 * and formatting byte sizes and dates for display. Settings are spread over three private
 * preference files and written with commit, so each save finishes its disk write before returning.
 * The two download checks combine the Wi-Fi and mobile queries, and the movie check also reads the
 * stored mobile-data permission.
 */
package nl.selvador.android.library.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nl.selvador.kro.detectives.R;

public class Utils {

    /**
     * Copies in 1024-byte chunks until the end of the stream. A read or write error is thrown to
     * the caller, and neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        while(true) {
            //Read byte from input stream
            int count = is.read(bytes, 0, buffer_size);
            // read returns -1 only at end of stream; any other count, possibly below 1024, is
            // exactly how many bytes get written next.
            if(count == -1)
                break;

            //Write byte from output stream
            os.write(bytes, 0, count);
        }
    }

    /**
     * A pattern without "{dimensions}" comes back unchanged. Otherwise sizes of zero or less
     * become 250. Example: "img{dimensions}.jpg", 0, 300, false gives "img_250x300_outside.jpg".
     */
    public static String getDimensionsUrl(String pattern, int imageWidth, int imageHeight, boolean insideOrNot) {
        String result = pattern;
        if (pattern.contains("{dimensions}")) {
            if (imageWidth <= 0) {
                imageWidth = 250;
            }
            if (imageHeight <= 0) {
                imageHeight = 250;
            }

            // Positional arguments: %1$d is the width and %2$d is the height.
            String dimensionPattern = "_%1$dx%2$d";

            if (!insideOrNot) {
                dimensionPattern = dimensionPattern + "_outside";
            }

            String dimension = String.format(dimensionPattern, imageWidth, imageHeight);
            result = result.replace("{dimensions}", dimension);
        }
        return result;
    }

    /**
     * Returns {width, height} with both sizes derived from the display width and truncated to int.
     * Example: width 1080, portion 0.5, proportions 0.75 gives {540, 405}.
     */
    public static int[] getPictureDimensions(Display display, float picturePortion, float sourcePictureProportions) {
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int displayWidth = display.getWidth();

        int width, height;
        width = (int)(displayWidth * picturePortion);
        height = (int)(picturePortion * sourcePictureProportions * displayWidth);

        int[] result = {width, height};
        return result;
    }


    /**
     * Stores number and hash in the customer preference file, where loadCustomerInfo reads them
     * back.
     */
    public static void saveCustomerInfo(Context context, String number, String hash) {

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        // commit writes synchronously.
        settings = context.getSharedPreferences("ARGUMENT_CUSTOMER_INFO", Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putString("number", number);
        editor.putString("hash", hash);

        editor.commit();
    }

    public static void saveUuid(Context context, String value) {

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("ARGUMENT_DEVICE_UUID", Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putString("uuid", value);
        editor.commit();
    }

    /**
     * Falls back to the empty default when no uuid has been saved.
     */
    public static String loadUuid(Context context) {
        String uuid = "";

        SharedPreferences settings;
        settings = context.getSharedPreferences("ARGUMENT_DEVICE_UUID", Context.MODE_PRIVATE);
        uuid = settings.getString("uuid", "");

        return uuid;
    }

    /**
     * Index 0 holds the number and index 1 holds the hash; a missing key gives the empty default.
     */
    public static String[] loadCustomerInfo(Context context) {
        String[] customerInfo = new String[2];

        SharedPreferences settings;

        settings = context.getSharedPreferences("ARGUMENT_CUSTOMER_INFO", Context.MODE_PRIVATE);
        customerInfo[0] = settings.getString("number", "");
        customerInfo[1] = settings.getString("hash", "");

        return customerInfo;
    }



    public static void saveThreeGPermission(Context context, boolean allow) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("ARGUMENT_PREFERENCES", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("use_three_g", allow);
        editor.commit();
    }

    /**
     * Mobile-data use stays off until saveThreeGPermission stores true.
     */
    public static boolean loadThreeGPermission(Context context) {
        boolean allowThreeG;

        SharedPreferences settings;
        settings = context.getSharedPreferences("ARGUMENT_PREFERENCES", Context.MODE_PRIVATE);
        allowThreeG = settings.getBoolean("use_three_g", false);

        return allowThreeG;
    }

    public static void setFirstLaunch(Context context, boolean isFirst){
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("ARGUMENT_PREFERENCES", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("is_first_launch", isFirst);
        editor.commit();
    }

    /**
     * Defaults to true, so the method reports a first launch until setFirstLaunch(context, false)
     * has been saved.
     */
    public static boolean isFirstLaunch(Context context){
        boolean isFirstLaunch = false;

        SharedPreferences settings;
        settings = context.getSharedPreferences("ARGUMENT_PREFERENCES", Context.MODE_PRIVATE);
        isFirstLaunch = settings.getBoolean("is_first_launch", true);

        return isFirstLaunch;
    }



    public static void saveParentControl(Context context, boolean allow) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("ARGUMENT_PREFERENCES", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("parent_control", allow);
        editor.commit();
    }

    /**
     * Defaults to false when nothing has been stored.
     */
    public static boolean loadParentControl(Context context) {
        boolean parentControl;

        SharedPreferences settings;
        settings = context.getSharedPreferences("ARGUMENT_PREFERENCES", Context.MODE_PRIVATE);
        parentControl = settings.getBoolean("parent_control", false);

        return parentControl;
    }


    /**
     * Counts a Wi-Fi network that is still connecting. Returns false when the connectivity service
     * or the Wi-Fi NetworkInfo is unavailable.
     */
    public static boolean isWiFiConnectedOrConnecting(Context context) {
        boolean result = false;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeNetwork != null) {
                result = activeNetwork.isConnectedOrConnecting();
            }
        }
        return result;
    }

    public static boolean is3GConnectedOrConnecting(Context context) {
        boolean result = false;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (activeNetwork != null) {
                result = activeNetwork.isConnectedOrConnecting();
            }
        }
        return result;
    }

    /**
     * Wi-Fi alone is enough. Without it, mobile data must be up and the stored permission must be
     * true. Example: mobile connected but permission false gives false.
     */
    public static boolean isMovieDownloadAllowed(Context context) {
        boolean result = false;

        result = isWiFiConnectedOrConnecting(context);

        if (!result) {
            if (is3GConnectedOrConnecting(context) && loadThreeGPermission(context)) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Unlike the movie check, mobile data is accepted here without reading the stored permission.
     */
    public static boolean isDataDownloadAllowed(Context context) {
        boolean result = false;

        result = isWiFiConnectedOrConnecting(context);

        if (!result) {
                result = is3GConnectedOrConnecting(context);
        }

        return result;
    }



    /**
     * Opens the normalized URL with ACTION_VIEW; startActivity throws ActivityNotFoundException if
     * no app can handle it.
     */
    public static void openInBrowser(Activity activity, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(normalizeUrl(url)));
        activity.startActivity(browserIntent);
    }


    private static String normalizeUrl(String url) {
        String result = url.trim();

        if (!result.startsWith("http://") && !result.startsWith("https://")) {
            result = "http://" + result;
        }

        return result;
    }


    /**
     * Values below 1024 print as bytes, values below 1024*1024 as whole kilobytes, and larger ones
     * as whole megabytes, always rounded down. Example: 1536 gives 1 plus the kb suffix, and
     * 5,500,000 gives 5 plus the mb suffix.
     */
    public synchronized static String formatWeight(long weightBytes, Activity activity) {
        long byteInOneKb = 1024;
        long byteInOneMb = 1024 * 1024;
        String result = "";

        if (weightBytes <= byteInOneKb - 1) {
            result = String.valueOf((int)weightBytes) + activity.getString(R.string.video_details_item_weight_ending_byte);
        } else if (weightBytes <= byteInOneMb - 1) {
            int weightKb = (int)(weightBytes / byteInOneKb);
            result = String.valueOf(weightKb) + activity.getString(R.string.video_details_item_weight_ending_kb);
        } else {
            int weightMb = (int)(weightBytes / byteInOneMb);
            result = String.valueOf(weightMb) + activity.getString(R.string.video_details_item_weight_ending_mb);
        }

        return result;
    }


    /**
     * Parses dateStr with pattern and returns day, month name and year joined by spaces. The month
     * comes from R.array.month_names at Calendar's zero-based index, so index 2 picks the array's
     * third entry.
     */
    public synchronized static String parseDate(Context context, String dateStr, String pattern) {
        String date = "";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        try {
            Date dateD = formatter.parse(dateStr);

            Calendar cal = Calendar.getInstance();
            cal.setTime(dateD);

            int dayOfMonthInt = cal.get(Calendar.DAY_OF_MONTH);
            int monthInt = cal.get(Calendar.MONTH);
            int yearInt = cal.get(Calendar.YEAR);

            String month;
            try {
                // A month index past the end of the array is printed as its zero-based number
                // instead of a name.
                month = context.getResources().getStringArray(R.array.month_names)[monthInt];
            } catch (ArrayIndexOutOfBoundsException ex) {
                month = Integer.toString(monthInt);
            }

            date = String.valueOf(dayOfMonthInt) + " " + month + " " + String.valueOf(yearInt);

        } catch (ParseException ex) {
            // A parse failure prints the stack trace and returns the empty initial value.
            ex.printStackTrace();
        }

        return date;
    }

    /**
     * Despite the name, the value comes from Date.getTime and is in milliseconds since the epoch.
     * A blank or unparsable string returns 0, and a null string throws from trim.
     */
    public synchronized static long parseDateLongSeconds(String dateStr, String pattern) {
        long result = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        if (dateStr.trim().length() > 0) {
            try {
                Date dateD = formatter.parse(dateStr);
                result = dateD.getTime();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }
}
