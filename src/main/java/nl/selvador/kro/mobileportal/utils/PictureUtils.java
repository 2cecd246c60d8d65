/*
 * Adapts image URL templates and picture sizes to the screen. One method fills a "{dimensions}"
 * placeholder with a size suffix, and the other scales a picture to a share of the display width.
 */
package nl.selvador.kro.mobileportal.utils;

import android.util.DisplayMetrics;
import android.view.Display;

public class PictureUtils {
    public static String getDimensionsUrl(String url, int width, int height, boolean typeInside) {
        // URLs without the placeholder are returned unchanged.
        if (url.contains("{dimensions}")) {
            // Non-positive sizes fall back to 70. For example, "img{dimensions}.jpg" with width 0,
            // height 200 and typeInside false becomes "img_70x200_fit.jpg".
            if (width <= 0)
                width = 70;
            if (height <= 0)
                height = 70;

            String dimensionPattern = "_%1$dx%2$d";
            if (!typeInside) {
                dimensionPattern += "_fit";
            }

            final String dimension = String.format(dimensionPattern, width, height);
            url = url.replace("{dimensions}", dimension);
        }

        return url;
    }

    public static int[] getPictureDimensions (Display display, float widthPicturePortion, float sourcePictureProportions) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        @SuppressWarnings("deprecation")
        int screenWidth = display.getWidth();
        int targetWidth = (int) (screenWidth * widthPicturePortion);
        // Height is width times the given height-to-width ratio. On a 1080-pixel-wide screen with
        // portion 0.5 and ratio 0.75, the result is {540, 405}, with both values truncated to
        // whole pixels.
        int targetHeight = (int) (widthPicturePortion * sourcePictureProportions * screenWidth);
        return new int [] {targetWidth, targetHeight};
    }
}
