/*
 * Feeds a ViewPager with one page per News item, each showing the item's image and bold title,
 * where a tap opens the item's URL in a browser. A page is built only the first time its position
 * is requested; the position is then recorded in pagesInCollection and set as the page's tag.
 * Because destroyItem leaves pages attached, later requests return the existing view found by that
 * tag. The page view itself is the key object, and no state is saved or restored.
 */
package nl.selvador.kro.mobileportal.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.selvador.kro.mobileportal.AppDefinitions;
import nl.selvador.kro.mobileportal.R;
import nl.selvador.kro.mobileportal.managers.EIFontManager;
import nl.selvador.android.library.managers.ImageLoader;
import nl.selvador.kro.mobileportal.models.News;
import nl.selvador.kro.mobileportal.utils.PictureUtils;
import nl.selvador.kro.mobileportal.utils.Utils;

public class ImagesAdapter extends PagerAdapter {

  // -------------------------------------------------------------------------
  // - Constructor properties
  // -------------------------------------------------------------------------
  
  private Activity activity;
  List<News> imagePages = null;
  /**
   * Positions whose page has already been added to the pager; each is added once, when its page is
   * built.
   */
  private List<Integer> pagesInCollection;
  
  // -------------------------------------------------------------------------
  // - Variabled
  // -------------------------------------------------------------------------

  private float startX = 0;
  /**
   * Start and end of the current gesture, shared by the listeners of all pages.
   */
  private float startY = 0;
  private float stopX = 0;
  private float stopY = 0;
  
  // -------------------------------------------------------------------------
  // - Constructor
  // -------------------------------------------------------------------------
  
  public ImagesAdapter(Activity activity, List<News> imagePages) 
  {
    this.activity = activity;
    this.imagePages = imagePages;
    this.pagesInCollection = new ArrayList<Integer>(); 
  }
  
  //-------------------------------------------------------------------------
  //- Overrided functions
  //-------------------------------------------------------------------------

  @Override
  public Object instantiateItem(View collection, final int position) {

    View imageSliderLayout = null;  
    // position is boxed to Integer here, so this is a value match in the list.
    boolean containsItem = pagesInCollection.contains(position);
    
    if (containsItem == false) {
      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated without a root; the page is attached to the pager by addView below.
      imageSliderLayout = (RelativeLayout) inflater.inflate(R.layout.images_slider, null);

      ImageView image = (ImageView) imageSliderLayout.findViewById(R.id.image);
      TextView title = (TextView) imageSliderLayout.findViewById(R.id.image_title);
      
      // set the font style for textViews
      EIFontManager fontManager = EIFontManager.getInstance();
      title.setTypeface(fontManager.getTypeface(AppDefinitions.BOLD));

      // retrieve and set data in textViews
      String titleText = imagePages.get(position).getTitle();
      title.setText(titleText);

      // initialize onClick listener for image
      image.setOnTouchListener(new OnTouchListener() {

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

            // Same tap test as the app rows: both axis deltas must be at most 20 pixels, or the
            // touch is taken as a swipe and ignored.
            if(deltaX <= AppDefinitions.TOUCH_TOLERANCE && deltaY <= AppDefinitions.TOUCH_TOLERANCE) {
              // position is captured by the listener, so each page always opens the item it was
              // built for.
              imageOnClick(activity, imagePages.get(position));
            }
            break;
          }
          // Consuming every event keeps the ACTION_UP coming to this image after ACTION_DOWN.
          return true;
        }
      });

      // display image
      setImage(activity, image, imagePages.get(position));

      // add item in the collection
      pagesInCollection.add(position);
      // The position is kept as the page's tag, so the page is found again by it.
      imageSliderLayout.setTag(position);
      ((ViewPager) collection).addView(imageSliderLayout, 0);
    }
    else {
      ViewGroup parentView = (ViewGroup) collection;
      // Finds the page built earlier for this position by its Integer tag.
      imageSliderLayout = parentView.findViewWithTag(position);
    }

    // The returned view is the key that isViewFromObject matches against the page.
    return imageSliderLayout;
  }
  
  /**
   * Pages are not removed, which is why an already built page can still be found by tag.
   */
  @Override
  public void destroyItem(View collection, int position, Object view) {
  }
  
  @Override
  public int getCount() {
    return imagePages.size();  
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view.equals(object);
  }
  
  @Override
  public void finishUpdate(View container) {
  }
  
  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
  }
  
  @Override
  public Parcelable saveState() {
    // The adapter contributes no saved state.
    return null;
  }
  
  @Override
  public void startUpdate(View container) {
  }
  
  //-------------------------------------------------------------------------
  //- Private methods
  //-------------------------------------------------------------------------
  
  private void setImage(Activity activity, ImageView imageView, News imageData) {
    
    // Size comes from the default display with factors 1.0 and 0.4848485; the two results serve as
    // the requested size both in the URL and in the loader.
    int result[] = PictureUtils.getPictureDimensions(activity.getWindowManager().getDefaultDisplay(), 1.0f, 0.4848485f);
    String imageUrl = PictureUtils.getDimensionsUrl(imageData.getImage(), result[0], result[1], false);
    ImageLoader imageLoader = ImageLoader.getInstance(activity);
    imageLoader.setStubResource(R.drawable.placeholder_logo);
    imageLoader.displayImage(imageUrl, imageView, 0, 0, result[0], result[1]);
  }
  
  private void imageOnClick(Activity activity, News imageData) {
    // Opens the News item's URL, read when the tap happens.
    Utils.openInBrowser(activity, imageData.getUrl());
  }
  
}
