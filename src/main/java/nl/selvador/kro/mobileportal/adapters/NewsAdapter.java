/*
 * Supplies list rows for News items, each with an image, title, subtitle and an open button that
 * sends the item's URL to a browser. getView reuses a recycled row when given one and reaches its
 * child views through a ViewHolder stored as the row's tag. It rebinds text, fonts, image and
 * click listener on every call, because a recycled row may still show another item.
 */
package nl.selvador.kro.mobileportal.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

public class NewsAdapter extends BaseAdapter {

  // -------------------------------------------------------------------------
  // - Constructor properties
  // -------------------------------------------------------------------------
  
  private Activity activity;
  private List<News> newsList = null;
  
  // -------------------------------------------------------------------------
  // - Constructor
  // -------------------------------------------------------------------------
  
  public NewsAdapter(Activity activity, List<News> newsList) {
    
    this.activity = activity;
    // The list is used directly, so its size and items are read anew on each getCount and getView.
    this.newsList = newsList;
  }
  
  // -------------------------------------------------------------------------
  // - Overrided functions
  // -------------------------------------------------------------------------
  
  public int getCount() {
    return newsList.size();
  }

  public News getItem(int position) {
    return newsList.get(position);
  }

  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    
    ViewHolder viewHolder;
    RelativeLayout view;
    
    // No recycled row: inflate one and look its children up once, keeping them in a holder on the
    // row's tag.
    if (convertView == null) {
      viewHolder = new ViewHolder();
      LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = (RelativeLayout) layoutInflater.inflate(R.layout.news, null);
      
      viewHolder.image = (ImageView) view.findViewById(R.id.news_image);
      viewHolder.openButton = (Button )view.findViewById(R.id.news_open_button);
      viewHolder.titleText = (TextView) view.findViewById(R.id.news_title_text);
      viewHolder.subtitleText = (TextView) view.findViewById(R.id.news_subtitle_text);
      
      view.setTag(viewHolder);
    }
    else {
      // A recycled row always carries a holder, since every row created above gets one before it
      // is returned.
      view = (RelativeLayout) convertView;
      viewHolder = (ViewHolder) view.getTag();
    }
      
    String titleText = newsList.get(position).getTitle();
    String subtitleText = newsList.get(position).getSubtitle();
    
    viewHolder.titleText.setText(titleText);
    viewHolder.subtitleText.setText(subtitleText);
    
    // set the font style for textViews
    EIFontManager fontManager = EIFontManager.getInstance();
    // Title uses EXTRABOLD and subtitle BOLD, the codes 0 and 1 from AppDefinitions.
    viewHolder.titleText.setTypeface(fontManager.getTypeface(AppDefinitions.EXTRABOLD));
    viewHolder.subtitleText.setTypeface(fontManager.getTypeface(AppDefinitions.BOLD));
    
    // set image
    setImage(activity, viewHolder.image, newsList.get(position));
    
    // initialize onClick listener for openButton
    viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
      
      // The listener is replaced on each bind and captures this position, so a recycled button
      // opens the current item; the URL is looked up when clicked.
      public void onClick(View v) {
        String url = newsList.get(position).getUrl();
        Utils.openInBrowser(activity, url);
      }
    });

    return view;
  }
  
  private void setImage(Activity activity, ImageView imageView, News imageData) {
    
    // Width and height factors 0.14285715 and 1.0 are applied to the default display; the two
    // results are used as the requested size in the URL and the loader.
    int result[] = PictureUtils.getPictureDimensions(activity.getWindowManager().getDefaultDisplay(), 0.14285715f, 1.0f);
    String imageUrl = PictureUtils.getDimensionsUrl(imageData.getImage(), result[0], result[1], false);
    ImageLoader imageLoader = ImageLoader.getInstance(activity);
    // The footer logo is the stub set on the shared loader for these news images.
    imageLoader.setStubResource(R.drawable.footer_logo);
    imageLoader.displayImage(imageUrl, imageView, 3, 10, result[0], result[1]);
  }
    
  // -------------------------------------------------------------------------
  // - Holder Class
  // -------------------------------------------------------------------------
  
  public static class ViewHolder {
    /**
     * Child views found once per inflated row and reused on every later bind.
     */
    public ImageView image;
    public Button openButton;
    public TextView titleText;
    public TextView subtitleText;
  }
}
