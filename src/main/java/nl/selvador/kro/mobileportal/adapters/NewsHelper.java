/*
 * Builds one row per news item into a vertical LinearLayout, replacing whatever it held, and wires
 * each row so that a tap opens the item's URL in the browser. The caller passes the activity and
 * the list to the constructor, then calls inflateVerticalLayout with the container's measured
 * height. Every row and image size is derived from that height. setImage turns the size into a
 * scaled image URL and hands the load to the image loader. All rows share the single touchStartX
 * field, which records where the latest press began.
 */
package nl.selvador.kro.mobileportal.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import nl.selvador.kro.mobileportal.AppDefinitions;
import nl.selvador.kro.mobileportal.R;
import nl.selvador.kro.mobileportal.managers.EIFontManager;
import nl.selvador.android.library.managers.ImageLoader;
import nl.selvador.kro.mobileportal.models.News;
import nl.selvador.kro.mobileportal.utils.PictureUtils;
import nl.selvador.kro.mobileportal.utils.Utils;

public class NewsHelper {

    private LayoutInflater layoutInflater;
    private List<News> newsList = null;
    private Activity activity;
    private int touchStartX = 0;
    private ImageLoader imageLoader;

    public NewsHelper(Activity activity, List<News> newsList) {
        this.newsList = newsList;
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.imageLoader = ImageLoader.getInstance(activity);
    }

    public void inflateVerticalLayout(LinearLayout container, int containerHeight) {

        // Clearing first means a second call rebuilds the rows rather than adding another set. An
        // empty list leaves the container empty.
        container.removeAllViews();
        for (final News news : newsList) {

            int newsMarginPx = activity.getResources().getDimensionPixelSize(R.dimen.news_margin);
            int pictureCornerRadius = activity.getResources().getDimensionPixelSize(R.dimen.image_corner_radius);
            // Two rows fit the container height. With a height of 400 px and a 10 px margin, each
            // square image is 400 / 2 - 2 * 10 = 180 px, and the row is made just as tall.
            int pictureDimension = (containerHeight / 2) - (newsMarginPx * 2);
            int bodyLayoutDimension = pictureDimension;

            // The row is inflated without a parent, so the root's layout size from the XML isn't
            // applied. The params below set the row's width and height, plus its left, top and
            // bottom margins.
            RelativeLayout itemLayout = (RelativeLayout) this.layoutInflater.inflate(R.layout.news, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bodyLayoutDimension);
            params.setMargins(newsMarginPx, newsMarginPx, 0, newsMarginPx);
            itemLayout.setLayoutParams(params);

            ImageView image = (ImageView) itemLayout.findViewById(R.id.news_image);
            ImageButton openButton = (ImageButton) itemLayout.findViewById(R.id.news_open_button);
            TextView title = (TextView) itemLayout.findViewById(R.id.news_title_text);
            TextView subtitle = (TextView) itemLayout.findViewById(R.id.news_subtitle_text);

            EIFontManager manager = EIFontManager.getInstance();
            title.setTypeface(manager.getTypeface(AppDefinitions.EXTRABOLD));
            subtitle.setTypeface(manager.getTypeface(AppDefinitions.BOLD));

            title.setText(news.getTitle());
            subtitle.setText(news.getSubtitle());

            setImage(image, news, pictureDimension, pictureCornerRadius);

            itemLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        // deltaX is the press position minus the release position. A release 20 px
                        // left of the press gives 20 and opens nothing. A release up to 9 px left,
                        // or anywhere to the right, gives less than 10 and opens the URL.
                        int deltaX = touchStartX - (int) e.getX();
                        if (deltaX < 10) {
                            String url = news.getUrl();
                            Utils.openInBrowser(activity, url);
                        }
                    } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        touchStartX = (int) e.getX();
                    } else if (e.getAction() != MotionEvent.ACTION_MOVE) {
                        // Only down, move and up are consumed; any other action, such as a cancel,
                        // is reported as unhandled.
                        return false;
                    }
                    return true;
                }

            });
            // The button opens the URL on every release, with no movement check, and it consumes
            // all its events.
            openButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        String url = news.getUrl();
                        Utils.openInBrowser(activity, url);
                    }
                    return true;
                }

            });
            container.addView(itemLayout);
        }
    }

    private void setImage(ImageView image, News news, int pictureDimension, int pictureCornerRadius) {
        // The image is requested as a square of pictureDimension on each side, and the view is
        // given that same size so the loaded picture fills it.
        String scaledImageUrl = PictureUtils.getDimensionsUrl(news.getImage(), pictureDimension, pictureDimension, false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pictureDimension, pictureDimension);
        image.setLayoutParams(params);

        // The placeholder is set on the loader before each display call, and the corner radius and
        // target size are passed along with the URL.
        imageLoader.setStubResource(R.drawable.placeholder_logo);
        imageLoader.displayImage(scaledImageUrl, image, 3, pictureCornerRadius, pictureDimension, pictureDimension);
    }

}
