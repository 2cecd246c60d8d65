/*
 * Fills a horizontal LinearLayout with one tappable row per promoted app, in the order of the list
 * given to the constructor. For each app it inflates app_promotion, sets bold fonts and the name,
 * and shows an installed or free label from AppPromotionManager. It also loads a square icon
 * through the shared ImageLoader and attaches a touch listener. A touch that lifts near where it
 * went down counts as a tap, which launches the app when it is installed and otherwise opens its
 * store URL.
 */
package nl.selvador.kro.mobileportal.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nl.selvador.kro.mobileportal.AppDefinitions;
import nl.selvador.kro.mobileportal.R;
import nl.selvador.kro.mobileportal.managers.AppPromotionManager;
import nl.selvador.kro.mobileportal.managers.EIFontManager;
import nl.selvador.android.library.managers.ImageLoader;
import nl.selvador.kro.mobileportal.models.AppPromotion;
import nl.selvador.kro.mobileportal.utils.PictureUtils;
import nl.selvador.kro.mobileportal.utils.Utils;

public class AppPromotionHelper {
  
  // -------------------------------------------------------------------------
  // - Constructor properties
  // -------------------------------------------------------------------------
  
  private List<AppPromotion> appsList = null;
  private AppPromotionManager appPromotionManager;
  private ImageLoader imageLoader;
  private Activity activity;
  private LayoutInflater layoutInflater;
  private String monetaryUnit;
  
  // -------------------------------------------------------------------------
  // - Variabled
  // -------------------------------------------------------------------------
  
  private float startX = 0;
  /**
   * Touch coordinates shared by every row's listener; a gesture's ACTION_DOWN sets the start that
   * its ACTION_UP compares against.
   */
  private float startY = 0;
  private float stopX = 0;
  private float stopY = 0;
  
  // -------------------------------------------------------------------------
  // - Constructor
  // -------------------------------------------------------------------------
  
  public AppPromotionHelper(Activity activity, List<AppPromotion> appsList) {
    // The list is kept, not copied here, so changes to it show on the next inflateHorizontalLayout
    // call.
    this.appsList = appsList;
    this.imageLoader = ImageLoader.getInstance(activity);
    this.appPromotionManager = AppPromotionManager.getInstance(activity);
    this.layoutInflater = (LayoutInflater) LayoutInflater.from(activity);
    this.monetaryUnit = activity.getString(R.string.app_monetary_unit);
    this.activity = activity;
  }
  
  // -------------------------------------------------------------------------
  // - Class functions
  // -------------------------------------------------------------------------
  
  public void inflateHorizontalLayout(LinearLayout parentView, int pictureDimension) {
    
    // Clears earlier rows so calling this again replaces the list instead of appending a second
    // copy; an empty list leaves the parent empty.
    parentView.removeAllViews();
    
    for (AppPromotion item : appsList) { 
      int radius = (int) activity.getResources().getDimensionPixelSize(R.dimen.image_corner_radius);
      
      // With a null root, the layout_ attributes on the item's root are not applied, so addView
      // gives it the parent's default parameters.
      LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(R.layout.app_promotion, null); 
      
      ImageView image = (ImageView) itemLayout.findViewById(R.id.app_promotion_image);
      TextView title = (TextView) itemLayout.findViewById(R.id.app_promotion_title_text);
      TextView price = (TextView) itemLayout.findViewById(R.id.app_promotion_is_installed_text);
      
      EIFontManager fontManager = EIFontManager.getInstance();
      
      title.setTypeface(fontManager.getTypeface(AppDefinitions.BOLD));
      price.setTypeface(fontManager.getTypeface(AppDefinitions.BOLD));
      
      title.setText(item.getName());
      
      updateViewsState(price, item);
      initListeners(itemLayout, item);
      setImage(image, item, pictureDimension, radius);

      parentView.addView(itemLayout);
    }
  }
  
  private void updateViewsState(TextView textView, AppPromotion item) {

    // Installation is checked per call, so rebuilding the rows refreshes these labels.
    boolean isAppInstalled = appPromotionManager.isAppInstalled(item.getAppId());
    
    if(isAppInstalled) {
      textView.setText(R.string.app_promotion_is_installed);
    } else {
      textView.setText(R.string.app_promotion_price_free);
    }
  }
  
  private void setImage(ImageView imageView, AppPromotion item, int pictureDimension, int radius) {
    // Requests an icon of pictureDimension by pictureDimension pixels, and the loader is told the
    // same size.
    String imageUrl = PictureUtils.getDimensionsUrl(item.getIcon(), pictureDimension, pictureDimension, true);
    // The stub is set on the shared loader just before each request, so this placeholder applies
    // to this icon.
    imageLoader.setStubResource(R.drawable.placeholder_logo);
    imageLoader.displayImage(imageUrl, imageView, 3, radius, pictureDimension, pictureDimension);
  }
  
  private void initListeners(LinearLayout parentView, final AppPromotion item) {
    parentView.setOnTouchListener(new OnTouchListener() {
      
      public boolean onTouch(View view, MotionEvent event) {        
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          startX = event.getX();
          startY = event.getY();
          break;
          
        case MotionEvent.ACTION_UP:
          stopX = event.getX();
          stopY = event.getY();
          
          float deltaX = Math.abs(stopX - startX);
          float deltaY = Math.abs(stopY - startY);
          
          // Tap test on both axes: down at (100, 50) and up at (112, 65) gives deltas 12 and 15,
          // both within 20, so it opens; up at (130, 50) gives 30 and is treated as a drag.
          if(deltaX <= AppDefinitions.TOUCH_TOLERANCE && deltaY <= AppDefinitions.TOUCH_TOLERANCE) {
            layoutOnClick(item);
          }
          break;
        }
        
        // Returning true for ACTION_DOWN is what makes the view receive the matching ACTION_UP.
        return true;
      }
    });
  }
  
  private void layoutOnClick(AppPromotion item) {
    // Checked again at tap time, so an app installed after the rows were built still launches
    // instead of opening the store.
    boolean isAppInstalled = appPromotionManager.isAppInstalled(item.getAppId());

    if(isAppInstalled) {
      Utils.launchApplication(activity, item.getAppId());
    }
    else {
      Utils.openInBrowser(activity, item.getStoreUrl());
    }
  }

}
