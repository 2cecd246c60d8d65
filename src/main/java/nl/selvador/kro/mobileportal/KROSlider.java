/*
 * Wraps a KROSlidingDrawer inflated from the kro_slider layout and forwards its open, close and
 * scroll callbacks to one IKROSliderListener as event codes. The constructor inflates, finds the
 * drawer and then attaches the three forwarding listeners, so the layout must hold the drawer
 * under main_sliding_drawer. animateBounce plays the handle animation at most once per instance.
 * When it does not play, it reports EVENT_BOUNCE_ANIMATION_FINISHED at once, so the listener gets
 * that event on both paths.
 */
package nl.selvador.kro.mobileportal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import nl.selvador.kro.mobileportal.interfaces.IKROSlider;
import nl.selvador.kro.mobileportal.interfaces.IKROSliderListener;
import nl.selvador.kro.mobileportal.widget.KROSlidingDrawer;
import nl.selvador.kro.mobileportal.widget.SlidingDrawer.OnDrawerCloseListener;
import nl.selvador.kro.mobileportal.widget.SlidingDrawer.OnDrawerOpenListener;
import nl.selvador.kro.mobileportal.widget.SlidingDrawer.OnDrawerScrollListener;

public class KROSlider extends LinearLayout implements IKROSlider {

  // -------------------------------------------------------------------------
  // - Variabled
  // -------------------------------------------------------------------------

  private static final int HANDLE_ANIMATION_DURATION = 700;
  /**
   * Duration and offset handed to the drawer's handle animation by animateBounce.
   */
  private static final int HANDLE_ANIMATION_OFFSET = 1000;

  private IKROSliderListener sliderListener;
  private KROSlidingDrawer slidingDrawer;

  /**
   * When false, animateBounce skips the animation and only reports it finished.
   */
  private boolean enableBounce = true;
  /**
   * Set before the first animation starts, so later calls, even ones made while it runs, take the
   * no-animation path.
   */
  private boolean bouncedOnce = false;

  // ---------------------------------------------------------------------------
  // - SlidingDrawerListeners START
  // ---------------------------------------------------------------------------

  private OnDrawerOpenListener mOnDrawerOpenListener = new OnDrawerOpenListener() {
    // Drawer callbacks may fire before any listener is set, hence the null check.
    public void onDrawerOpened() {
      if (sliderListener != null) {
        sliderListener.onSliderEvent(IKROSliderListener.EVENT_SLIDER_OPENED);
      }
    }
  };

  private OnDrawerCloseListener mOnDrawerCloseListener = new OnDrawerCloseListener() {
    public void onDrawerClosed() {
      if (sliderListener != null) {
        sliderListener.onSliderEvent(IKROSliderListener.EVENT_SLIDER_CLOSED);
      }
    }
  };

  private OnDrawerScrollListener mOnDrawerScrollListener = new OnDrawerScrollListener() {

    public void onScrollStarted() {
      if (sliderListener != null) {
        sliderListener.onSliderEvent(IKROSliderListener.EVENT_SLIDER_START_SCROLL);
      }
    }

    public void onScrollEnded() {
      if (sliderListener != null) {
        sliderListener.onSliderEvent(IKROSliderListener.EVENT_SLIDER_END_SCROLL);
      }
    }
  };

  // ---------------------------------------------------------------------------
  // - SlidingDrawerListeners END
  // ---------------------------------------------------------------------------

  // -------------------------------------------------------------------------
  // - Constructors
  // -------------------------------------------------------------------------

  public KROSlider(Context context, AttributeSet attrs) {

    super(context, attrs);

    // Inflating with this as root attaches the layout to this view and returns this, so the drawer
    // lookup searches the slider's own children; the listeners below need slidingDrawer set first.
    View view = inflate(context, R.layout.kro_slider, this);
    initView(view);

    slidingDrawer.setOnDrawerOpenListener(mOnDrawerOpenListener);
    slidingDrawer.setOnDrawerCloseListener(mOnDrawerCloseListener);
    slidingDrawer.setOnDrawerScrollListener(mOnDrawerScrollListener);
  }

  // -------------------------------------------------------------------------
  // - Private functions
  // -------------------------------------------------------------------------

  private void initView(View view) {
    slidingDrawer = (KROSlidingDrawer) view.findViewById(R.id.main_sliding_drawer);
  }

  // -------------------------------------------------------------------------
  // - Public functions
  // -------------------------------------------------------------------------

  public void setSliderEventListener(IKROSliderListener listener) {
    sliderListener = listener;
  }

  public KROSlidingDrawer getSlider() {
    return slidingDrawer;
  }

  public void animateBounce() {
    if (enableBounce && !bouncedOnce) {
      bouncedOnce =true;
      // The slider passes itself as the IKROSlider argument together with the two timing
      // constants.
      slidingDrawer.startHandleAnimation(this, HANDLE_ANIMATION_DURATION, HANDLE_ANIMATION_OFFSET);
    } else {
      onBounceAnimationFinished();
    }
  }
  
  public boolean isOpened() {
    // Reads the state straight from the drawer; nothing is cached here.
    return slidingDrawer.isOpened();
  }

  public boolean hasBouncedOnce() {
    return bouncedOnce;
  }
  
  public void setBounceEnabled(boolean enabled) {
    enableBounce = enabled;
  }

  // -------------------------------------------------------------------------
  // - Public functions (IKROSlider)
  // -------------------------------------------------------------------------

  public void onBounceAnimationFinished() {
    // A listener must be set before this runs, since it is used here without a null check.
    sliderListener.onSliderEvent(IKROSliderListener.EVENT_BOUNCE_ANIMATION_FINISHED);
  }
  
  public void closeSlider() {
    slidingDrawer.animateClose();
  }

}
