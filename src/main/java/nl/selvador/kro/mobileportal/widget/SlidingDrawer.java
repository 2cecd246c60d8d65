/*
 * Implements a horizontal sliding drawer whose handle rests on the right edge while closed and
 * whose content fills the whole view when open. onInterceptTouchEvent starts a drag when the
 * handle is pressed while closed, or on a rightward swipe over the news container while open.
 * onTouchEvent then moves the handle. On release it feeds the measured velocity to performFling,
 * which picks an acceleration sign and schedules MSG_ANIMATE frames through SlidingHandler. Each
 * frame, doAnimation integrates the motion in incrementAnimation until openDrawer or closeDrawer
 * ends it. Separately, startHandleAnimation plays a bounce of the handle button while the drawer
 * is locked, then unlocks it and reports to an IKROSlider callback.
 */
package nl.selvador.kro.mobileportal.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import nl.selvador.kro.mobileportal.R;
import nl.selvador.kro.mobileportal.interfaces.IKROSlider;

public class SlidingDrawer extends ViewGroup {

    /** Default animation frames rate (milliseconds). */
    private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    /**
     * Indicates that the drawer is in its fully expanded state (the content is
     * visible)
     */
    private static final int EXPANDED_FULL_OPEN = -100001;

    /**
     * Indicates that the drawer is in its fully collapsed state (only the
     * handle is visible)
     */
    private static final int COLLAPSED_FULL_CLOSED = -100002;

    /**
     * Duration of the TranslateAnimation in doBackHandleAnimation that returns the handle button
     * to startButtonX after a partial drag.
     */
    private static final long ANIMATION_AUTO_CLOSE_DURATION = 200L; // in mills

    /** Percentage of visible part of the handle. */
    private static final float HANDLE_VISIBLE_PART = 0.5f;

    /**
     * Callback invoked when the drawer is opened.
     */
    private OnDrawerOpenListener mOnDrawerOpenListener;

    /**
     * Callback invoked when the drawer is closed.
     */
    private OnDrawerCloseListener mOnDrawerCloseListener;

    /** Callback invoked when the drawer is scrolled. */
    private OnDrawerScrollListener mOnDrawerScrollListener;

    /**
     * Found by id in onFinishInflate; onLayout places it flush with the right edge when closed,
     * and fully past the left edge (left = -width) when open.
     */
    protected View handleView;
    /**
     * True from the start of a drag until stopTracking; onLayout skips its work while this is set,
     * so a layout pass can't snap a dragged handle back to its rest position.
     */
    protected boolean isTracking;
    /**
     * While true, onInterceptTouchEvent never intercepts, onTouchEvent consumes events without
     * acting, and DrawerToggler ignores clicks; the bounce animation sets it for its whole run.
     */
    protected boolean isLocked;

    /** Handle's bounds. */
    protected final Rect handleFrame = new Rect();

    /** Region to invalidate when the handle is moved. */
    private final Rect handleInvalidate = new Rect();

    private View contentView;
    private View newsContainerView;
    private View buttonLayout;
    private View buttonBackground;
    private View button;

    /**
     * Handle left edge in pixels during a fling; doAnimation opens the drawer once this drops
     * below 0 and closes it once it reaches getWidth() - 1.
     */
    private float mAnimationPosition;
    private long mAnimationLastTime;
    /**
     * Absolute uptime at which the next frame message is due; it is advanced by a fixed step
     * rather than recomputed from now, so frames stay on a steady schedule.
     */
    private long mCurrentAnimationTime;
    /**
     * Velocity in px/s and acceleration in px/s²; a positive acceleration drives the handle right
     * toward closed, a negative one left toward open.
     */
    private float mAnimatedVelocity;
    private float mAnimatedAcceleration;

    /** Returns <code>true</code> if <code>contentView</code> is visible. */
    private boolean isOpened = false;

    /**
     * True while MSG_ANIMATE frames are meant to run; doAnimation does nothing once it is cleared.
     */
    private boolean isAnimating;
    /**
     * Obtained in prepareTracking and recycled and nulled in stopTracking, so it is non-null only
     * during a drag.
     */
    private VelocityTracker velocityTracker;
    private MotionEvent tempEvent;

    /**
     * When false, as the constructor sets it, slow taps near the rest position are resolved by
     * performFling instead of a click animation.
     */
    private boolean mAllowSingleTap;

    /**
     * Chooses between animateToggle and the immediate toggle when the handle is clicked.
     */
    private boolean mAnimateOnClick;

    /**
     * Actual laid-out handle width, refreshed in onLayout; moveHandle clamps against it.
     */
    private int handleWidth;

    /**
     * Last laid-out size of this view; prepareContent measures the content to it, and moveHandle
     * uses sliderWidth as the right clamp.
     */
    private int sliderWidth;
    private int sliderHeight;

    /**
     * Offset between the finger and the handle's left edge at drag start; ACTION_MOVE subtracts it
     * so the handle keeps its grip point instead of jumping under the finger.
     */
    private int touchDelta;

    private final int handleId;
    private final int buttonLayoutId;
    private final int buttonId;
    private final int buttonBackgroundId;
    private final int bodyId;

    /**
     * Density-scaled pixel versions of the dp constants below, fixed in the constructor.
     */
    private final int mTapThreshold;
    private final int mMaximumTapVelocity;
    private final int mMaximumMinorVelocity;
    private final int mMaximumMajorVelocity;
    private final int mMaximumAcceleration;
    private final int mVelocityUnits;

    private int displayWidth;
    private int displayHeight;

    /** Schedules the animation frames of the drawer. */
    private final Handler mHandler = new SlidingHandler();

    /**
     * Values in dp; the constructor scales them by screen density. MSG_ANIMATE is only a message
     * code for SlidingHandler.
     */
    private static final float MAXIMUM_TAP_VELOCITY = 100.0f;
    private static final float MAXIMUM_MINOR_VELOCITY = 150.0f;
    private static final float MAXIMUM_MAJOR_VELOCITY = 200.0f;
    private static final float MAXIMUM_ACCELERATION = 2000.0f;
    private static final int VELOCITY_UNITS = 1000;
    private static final int MSG_ANIMATE = 1000;
    private static final int TAP_THRESHOLD = 6;

    /**
     * startPosition.x is the last touch x used for per-event deltas; currentButtonX is the
     * button's current translation and startButtonX its resting translation set by
     * startButtonAnimation.
     */
    private final Point startPosition = new Point();
    private int currentButtonX;
    private int startButtonX;

    private final int newsContainerId;

    /**
     * Width of the button_open image in pixels, read by the release check in onTouchEvent.
     */
    private float buttonWidth;

    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure(context);

        mAllowSingleTap = false;
        mAnimateOnClick = true;

        handleId = R.id.main_slider_handle;
        buttonLayoutId = R.id.main_slider_handle_layout;
        buttonId = R.id.main_slider_handle_image_view;
        buttonBackgroundId = R.id.main_slider_handle_background_image_view;
        bodyId = R.id.slider_body_frame_layout;
        newsContainerId = R.id.newsContainer;

        // Measure PX based upon density.
        final float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 1.5, 6 * 1.5 + 0.5 = 9.5 truncates to 9 px.
        // mVelocityUnits is passed to computeCurrentVelocity as milliseconds, so at density 1.5
        // velocities are pixels per 1500 ms.
        mTapThreshold = (int) (TAP_THRESHOLD * density + 0.5f);
        mMaximumTapVelocity = (int) (MAXIMUM_TAP_VELOCITY * density + 0.5f);
        mMaximumMinorVelocity = (int) (MAXIMUM_MINOR_VELOCITY * density + 0.5f);
        mMaximumMajorVelocity = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
        mMaximumAcceleration = (int) (MAXIMUM_ACCELERATION * density + 0.5f);
        mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);

        // Caching of child drawings is turned off here; the content's cache is built explicitly in
        // prepareContent.
        setAlwaysDrawnWithCacheEnabled(false);
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        configure(context);
    }

    @Override
    protected void onFinishInflate() {
        // Each id must exist among the children; a missing handle or body yields null and the next
        // call on it throws.
        handleView = findViewById(handleId);
        buttonLayout = findViewById(buttonLayoutId);
        button = findViewById(buttonId);
        buttonBackground = findViewById(buttonBackgroundId);
        contentView = findViewById(bodyId);
        newsContainerView = findViewById(newsContainerId);

        handleView.setOnClickListener(new DrawerToggler());

        // Content starts hidden to match the initial isOpened of false.
        contentView.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Exact sizes are required because the content is measured to the full width and height
        // below.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }

        final View handle = handleView;
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        // The content always gets the drawer's full size, so when laid out at 0 it covers the
        // whole view.
        contentView.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        final View handle = handleView;
        // The handle is always drawn; content is drawn only when its left edge, which is the
        // handle's right edge, falls inside the canvas.
        drawChild(canvas, handle, drawingTime);

        if (handle.getRight() < canvas.getWidth()) {
            // While moving, the content is drawn at the handle's right edge, either from the
            // bitmap prepareContent cached or, if no cache exists, by translating the canvas and
            // drawing the view directly.
            if (isTracking || isAnimating) {
                final Bitmap cache = contentView.getDrawingCache();
                if (cache != null) {
                    canvas.drawBitmap(cache, handle.getRight(), 0, null);
                } else {
                    canvas.save();
                    canvas.translate(handle.getRight(), 0);
                    drawChild(canvas, contentView, drawingTime);
                    canvas.restore();
                }
            } else if (isOpened) {
                // At rest and open, the content is drawn at its own laid-out position.
                drawChild(canvas, contentView, drawingTime);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skipped during a drag so the handle's current offset isn't overwritten by a layout pass.
        if (!isTracking) {
            final int width = r - l;
            final int height = b - t;

            sliderWidth = width;
            sliderHeight = height;

            final View handle = handleView;
            final View bodyView = contentView;

            final int handleW = handle.getMeasuredWidth();
            final int handleH = handle.getMeasuredHeight();

            final int bodyW = bodyView.getMeasuredWidth();
            final int bodyH = bodyView.getMeasuredHeight();

            int handleLeft = 0;
            int bodyLeft = 0;
            int handleTop = 0;
            int bodyTop = 0;
            int handleRight = 0;
            int handleBottom = 0;
            int bodyRight = 0;
            int bodyBottom = 0;

            // Example with width 480 and handle 40: closed puts the handle at 440..480 and the
            // content at 480..960, off screen; open puts the handle at -40..0 and the content at
            // 0..480.
            if (isOpened) {
                handleLeft = 0 - handleW;
                handleRight = 0;
            } else {
                handleLeft = width - handleW;
                handleRight = width;
            }

            // Centres the handle vertically: height 800 and handle 100 give top 350 and bottom
            // 450.
            handleTop = (height - handleH) / 2;

            handleBottom = (height + handleH) / 2;
            bodyTop = 0;
            bodyBottom = height;

            if (isOpened) {
                bodyLeft = 0;
                bodyRight = width;
            } else {
                bodyLeft = width;
                bodyRight = width + bodyW;
            }

            bodyView.layout(bodyLeft, bodyTop, bodyRight, bodyBottom);

            handle.layout(handleLeft, handleTop, handleRight, handleBottom);
            handleWidth = handle.getWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (isLocked) {
            return false;
        }

        final int action = event.getAction();

        float x = event.getX();
        float y = event.getY();

        final Rect frame = handleFrame;
        final View handle = handleView;

        // Refreshes handleFrame with the handle's current hit rectangle for the containment test
        // below.
        handle.getHitRect(frame);
        // When open, the handle lies off screen, so a drag can only start from a swipe over the
        // news container.
        if (isOpened) {
            if (isViewSwiping(newsContainerView, event)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    // ACTION_DOWN records x; a later ACTION_MOVE starts the drag once the finger
                    // is at least 10 raw pixels right of it, a threshold not scaled by density.
                    startPosition.x = (int) event.getX();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    int sensitivity = 10;
                    int deltaX = ((int) event.getX() - startPosition.x);
                    if (deltaX >= sensitivity) {
                        // Swiping right over the content starts dragging the drawer
                        isTracking = true;

                        handle.setPressed(true);

                        prepareContent();

                        if (mOnDrawerScrollListener != null) {
                            mOnDrawerScrollListener.onScrollStarted();
                        }

                        final int handleLeft = handleView.getLeft();
                        // The handle's left edge is -handleW when open, so with the finger at 30
                        // and the left edge at -40, touchDelta is 70 and the handle then trails
                        // the finger by 70 px.
                        touchDelta = (int) x - handleLeft;

                        prepareTracking(handleLeft);

                        velocityTracker.addMovement(event);
                        tempEvent = null;
                        // Returning true takes the rest of the gesture away from the children and
                        // sends it to onTouchEvent.
                        return true;
                    }
                }
            }
            // Open, but not a qualifying swipe: the children keep receiving events.
            return false;
        }

        // Closed: a touch is intercepted only if it lands in the handle's hit rectangle, or if a
        // drag is already under way.
        if (!isTracking && !frame.contains((int) x, (int) y)) {
            return false;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            isTracking = true;

            handle.setPressed(true);

            // Must be called before prepareTracking()
            prepareContent();

            // Must be called after prepareContent()
            if (mOnDrawerScrollListener != null) {
                mOnDrawerScrollListener.onScrollStarted();
            }

            /*
             * Calculate the touch delta to make the handle drawer move more
             * fluid
             */
            final int handleLeft = handleView.getLeft();
            touchDelta = (int) x - handleLeft;

            // While closed, prepareTracking also snaps the handle to its closed position and
            // primes the fling fields.
            prepareTracking(handleLeft);

            velocityTracker.addMovement(event);
        }

        // True for every remaining event on the handle, so the whole gesture goes to onTouchEvent.
        return true;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Locked: events are consumed but nothing moves.
        if (isLocked) {
            return true;
        }

        // Closed-state button drag: dx is startX - currentX, so it is positive when the finger
        // moves left. Example: startButtonX -50 and a finger moving from 300 to 280 give dx 20 and
        // newPosX -30, which is applied because it is still at most 0.
        if (!isOpened) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startPosition.x = (int) event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int startFingerPos = sliderWidth - startPosition.x;
                int curFingerPos = sliderWidth - (int) event.getX();
                int dx = curFingerPos - startFingerPos;

                int newPosX = currentButtonX + dx;

                if (dx > 0 && newPosX <= 0) {
                    doSlideHandleAnimation(currentButtonX, newPosX);
                    currentButtonX = newPosX;
                }
                // Updated on every move so that dx is measured per event, not from the original
                // touch.
                startPosition.x = (int) event.getX();

                if (dx > 0 && newPosX <= 0) {
                    return true;
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                // On release, a translation at or above buttonWidth - sliderWidth animates back to
                // the rest position over 200 ms; for a 100 px image on a 480 px slider, the
                // threshold is -380.
                if (currentButtonX >= buttonWidth - sliderWidth) {
                    doBackHandleAnimation(currentButtonX, startButtonX);
                    currentButtonX = startButtonX;
                }
            }

            // Replaces the event with a copy whose x is shifted by -startButtonX - startButtonX *
            // 0.5; with startButtonX -50, that is x + 50 + 25, moving every x 75 px right before
            // tracking uses it.
            event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                    event.getAction(), event.getX() - startButtonX
                            - (int) ((float) startButtonX * HANDLE_VISIBLE_PART), event.getY(),
                    event.getMetaState());

        }

        if (isTracking) {
            velocityTracker.addMovement(event);
            final int action = event.getAction();
            switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The handle follows the finger minus touchDelta; moveHandle applies the clamps.
                moveHandle((int) event.getX() - touchDelta);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                final VelocityTracker velocityTracker = this.velocityTracker;
                velocityTracker.computeCurrentVelocity(mVelocityUnits);

                float yVelocity = velocityTracker.getYVelocity();
                float xVelocity = velocityTracker.getXVelocity();
                boolean negative;

                // The sign comes from x alone. The vertical component is made positive and capped
                // at mMaximumMinorVelocity before hypot, so it only adds magnitude. For example,
                // closed with x -300 and y 100 gives -316.
                negative = xVelocity < 0;
                if (yVelocity < 0) {
                    yVelocity = -yVelocity;
                }
                if (yVelocity > mMaximumMinorVelocity) {
                    yVelocity = mMaximumMinorVelocity;
                }

                float velocity = (float) Math.hypot(xVelocity, yVelocity);
                if (negative && !isOpened()) {
                    velocity = -velocity;
                }

                final int handleLeft = handleView.getLeft();

                // A slow release counts as a tap when open with the handle within mTapThreshold of
                // the left edge, or when closed with the handle within mTapThreshold of its closed
                // position.
                if (Math.abs(velocity) < mMaximumTapVelocity) {
                    boolean tapToClose = isOpened && handleLeft < mTapThreshold;
                    boolean tapToOpen = !isOpened
                            && handleLeft > sliderWidth - handleWidth - mTapThreshold;

                    if (tapToClose || tapToOpen) {
                        if (mAllowSingleTap) {
                            playSoundEffect(SoundEffectConstants.CLICK);

                            if (isOpened) {
                                animateClose(handleLeft);
                            } else {
                                animateOpen(handleLeft);
                            }
                        } else {
                            performFling(handleLeft, velocity, false);
                        }
                    } else {
                        performFling(handleLeft, velocity, false);
                    }
                } else {
                    performFling(handleLeft, velocity, false);
                }
            }
                break;
            }
        }

        // Events are claimed while a drag or fling is running; otherwise the default ViewGroup
        // handling decides.
        return isTracking || isAnimating || super.onTouchEvent(event);
    }

    /** Hide the drawer. */
    private void animateClose(int handleLeft) {
        prepareTracking(handleLeft);
        // Uses the full acceleration value as the starting velocity, and always = true forces
        // performFling to choose the closing acceleration.
        performFling(handleLeft, mMaximumAcceleration, true);
    }

    /** Open from the bounds. */
    private void animateOpen(int handleLeft) {
        prepareTracking(handleLeft);
        // Negative starting velocity, and with the drawer closed always = true makes performFling
        // choose the opening acceleration.
        performFling(handleLeft, -mMaximumAcceleration, true);
    }

    private void performFling(int handleLeft, float velocity, boolean always) {
        mAnimationPosition = handleLeft;
        mAnimatedVelocity = velocity;

        // Open: the drawer closes if forced, flung right faster than the major velocity, or
        // dragged past handleWidth without a fast leftward fling; otherwise it springs back open.
        // A starting velocity opposing the chosen direction is zeroed, so the handle never first
        // travels the wrong way.
        if (isOpened) {
            if (always || (velocity > mMaximumMajorVelocity || // if we slide fast then animate
            handleLeft > handleWidth && velocity > -mMaximumMajorVelocity))
            {
                mAnimatedAcceleration = mMaximumAcceleration;// animate
                                                             // close
                if (velocity < 0) {
                    mAnimatedVelocity = 0;
                }
            } else {
                mAnimatedAcceleration = -mMaximumAcceleration;// animate
                                                              // open
                if (velocity > 0) {
                    mAnimatedVelocity = 0;
                }
            }
        } else {
            // Closed: always forces opening. Otherwise, for example with width 480, the handle at
            // 300 and velocity 0, the drawer closes because 300 > 240 and 0 > -major; a handle at
            // 100 with velocity 0 opens.
            if (!always && (velocity > mMaximumMajorVelocity || handleLeft > getWidth() / 2
                    && velocity > -mMaximumMajorVelocity)) {
                mAnimatedAcceleration = mMaximumAcceleration;// animate close
                if (velocity < 0) {
                    mAnimatedVelocity = 0;
                }
            } else {
                mAnimatedAcceleration = -mMaximumAcceleration;// animate
                                                              // open
                if (velocity > 0) {
                    mAnimatedVelocity = 0;
                }
            }
        }

        long now = SystemClock.uptimeMillis();
        mAnimationLastTime = now;
        // The first frame is due one step after now, and removing pending messages first keeps a
        // single frame chain running.
        mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
        isAnimating = true;

        mHandler.removeMessages(MSG_ANIMATE);
        mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);

        // Ends the drag state; the fling continues through the handler messages.
        stopTracking();
    }

    /**
     * Closed: the handle snaps to its closed position, and velocity, acceleration and frame times
     * are primed with isAnimating set, but no frame message is sent here. Open: any running fling
     * is cancelled and the handle moves to position.
     */
    private void prepareTracking(int position) {
        isTracking = true;
        velocityTracker = VelocityTracker.obtain();
        boolean opening = !isOpened;
        if (opening) {
            mAnimatedAcceleration = mMaximumAcceleration;
            mAnimatedVelocity = mMaximumMajorVelocity;
            mAnimationPosition = getWidth() - handleWidth;
            moveHandle((int) mAnimationPosition);
            isAnimating = true;
            mHandler.removeMessages(MSG_ANIMATE);
            long now = SystemClock.uptimeMillis();
            mAnimationLastTime = now;
            mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
            isAnimating = true;
        } else {
            if (isAnimating) {
                isAnimating = false;
                mHandler.removeMessages(MSG_ANIMATE);
            }
            moveHandle(position);
        }
    }

    private void moveHandle(int position) {
        final View handle = handleView;

        if (position == EXPANDED_FULL_OPEN) {

            handle.offsetLeftAndRight(handle.getLeft());
            invalidate();
        } else if (position == COLLAPSED_FULL_CLOSED) {

            // Shifts the handle so its left edge lands at sliderWidth - handleWidth, the closed
            // rest position.
            handle.offsetLeftAndRight(sliderWidth - handleWidth - handle.getLeft());
            invalidate();
        } else {
            final int oldRight = handle.getLeft();
            int deltaX = position - oldRight;

            // While open, the left edge never goes past -handleWidth. Rightward moves are capped
            // so the right edge stays within sliderWidth: with sliderWidth 480, handle 40 and old
            // left 400, a target of 470 gives deltaX 70, capped to 40.
            if (isOpened && position < -handleWidth) {
                position = -handleWidth;
            }

            if (position < 0) {
                deltaX = position - oldRight;
            } else if (deltaX > sliderWidth - handleWidth - oldRight) {
                deltaX = sliderWidth - handleWidth - oldRight;
            }

            handle.offsetLeftAndRight(deltaX);

            final Rect frame = handleFrame;
            final Rect region = handleInvalidate;

            handle.getHitRect(frame);
            region.set(frame);

            // The dirty region is the new frame, plus the old frame, plus a full-height strip as
            // wide as the content starting at the old right edge, where the content trailing the
            // handle was drawn.
            region.union(frame.left - deltaX, frame.top, frame.right - deltaX, frame.bottom);
            region.union(frame.right - deltaX, 0, frame.right - deltaX + contentView.getWidth(),
                    getHeight());

            invalidate(region);

        }
    }

    private void prepareContent() {
        // The cache is already built while a fling runs, so nothing is redone.
        if (isAnimating) {
            return;
        }

        // Something changed in the content, we need to honor the layout request
        // before creating the cached bitmap
        final View content = contentView;
        // A pending layout is resolved here by measuring to the slider size and laying out at the
        // origin with the measured size read before this measure call.
        if (content.isLayoutRequested()) {
            final int childWidth = content.getMeasuredWidth();
            final int childHeight = content.getMeasuredHeight();
            int childLeft = 0;
            int childTop = 0;
            content.measure(MeasureSpec.makeMeasureSpec(sliderWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(sliderHeight, MeasureSpec.EXACTLY));
            content.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }

        // Build the cached bitmap drawn while the drawer moves
        content.getViewTreeObserver().dispatchOnPreDraw();
        content.buildDrawingCache();

        // Hidden afterwards; dispatchDraw paints the content itself during motion based on
        // isTracking and isAnimating.
        content.setVisibility(View.GONE);
    }

    /**
     * Releases the pressed look, notifies the scroll listener and recycles the tracker; safe to
     * call when no tracker exists.
     */
    private void stopTracking() {
        handleView.setPressed(false);
        isTracking = false;

        if (mOnDrawerScrollListener != null) {
            mOnDrawerScrollListener.onScrollEnded();
        }

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Runs once per frame message: it ends closed at getWidth() - 1 or beyond, ends open below 0,
     * and otherwise moves the handle and schedules the next frame.
     */
    private void doAnimation() {
        if (isAnimating) {
            incrementAnimation();
            if (mAnimationPosition >= getWidth() - 1) {
                isAnimating = false;
                closeDrawer();
            } else if (mAnimationPosition < 0.0f) {
                isAnimating = false;
                openDrawer();
            } else {
                moveHandle((int) mAnimationPosition);
                mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
                mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE),
                        mCurrentAnimationTime);
            }
        }
    }

    /**
     * Constant-acceleration step, x += v·t + a·t²/2 and v += a·t. With v 0, a 3000 and t 0.016 s,
     * the handle moves 0.384 px and v becomes 48 px/s.
     */
    private void incrementAnimation() {
        long now = SystemClock.uptimeMillis();
        float t = (now - mAnimationLastTime) / 1000.0f; // ms -> s
        final float position = mAnimationPosition;
        final float v = mAnimatedVelocity; // px/s
        final float a = mAnimatedAcceleration; // px/s/s
        mAnimationPosition = position + (v * t) + (0.5f * a * t * t); // px
        mAnimatedVelocity = v + (a * t); // px/s
        mAnimationLastTime = now; // ms
    }

    /**
     * Toggles the drawer open and close. Takes effect immediately.
     * 
     * @see #animateClose()
     * @see #animateOpen()
     * @see #animateToggle()
     */
    public void toggle() {
        // No animation here: state and visibility change at once, and requestLayout lets onLayout
        // reposition handle and content for the new isOpened.
        if (!isOpened) {
            openDrawer();
        } else {
            closeDrawer();
        }
        invalidate();
        requestLayout();
    }

    /**
     * Toggles the drawer open and close with an animation.
     * 
     * @see #animateClose()
     * @see #animateOpen()
     * @see #toggle()
     */
    public void animateToggle() {
        if (!isOpened) {
            animateOpen();
        } else {
            animateClose();
        }
    }

    /**
     * Closes the drawer with an animation.
     * 
     * @see #animateOpen()
     * @see #animateToggle()
     * @see #toggle()
     */
    public void animateClose() {
        // Builds the content cache before the fling so dispatchDraw can paint the bitmap while the
        // handle moves.
        prepareContent();
        final OnDrawerScrollListener scrollListener = mOnDrawerScrollListener;
        if (scrollListener != null) {
            scrollListener.onScrollStarted();
        }
        animateClose(handleView.getLeft());

        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }
    }

    /**
     * Opens the drawer with an animation.
     * 
     * @see #animateClose()
     * @see #animateToggle()
     * @see #toggle()
     */
    public void animateOpen() {
        prepareContent();
        final OnDrawerScrollListener scrollListener = mOnDrawerScrollListener;
        if (scrollListener != null) {
            scrollListener.onScrollStarted();
        }
        animateOpen(handleView.getLeft());

        // Reported as soon as the opening fling starts, not when it finishes.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class's name to accessibility services instead of the ViewGroup default.
        event.setClassName(SlidingDrawer.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SlidingDrawer.class.getName());
    }

    /**
     * Click handler on the handle; a locked drawer ignores clicks.
     */
    private class DrawerToggler implements OnClickListener {
        public void onClick(View v) {
            if (!isLocked) {
                if (mAnimateOnClick) {
                    animateToggle();
                } else {
                    toggle();
                }
            }
        }
    }

    /**
     * The cache is freed and the handle and content reset on every call, but the close listener
     * fires only on a real transition from open.
     */
    private void closeDrawer() {
        moveHandle(COLLAPSED_FULL_CLOSED);
        contentView.setVisibility(View.GONE);
        contentView.destroyDrawingCache();
        if (isOpened) {
            isOpened = false;
            if (mOnDrawerCloseListener != null) {
                mOnDrawerCloseListener.onDrawerClosed();
            }
        }
    }

    /**
     * Shows the content and fires the open listener only on a real transition from closed; the
     * drawing cache is kept.
     */
    private void openDrawer() {
        moveHandle(EXPANDED_FULL_OPEN);
        contentView.setVisibility(View.VISIBLE);
        if (!isOpened) {
            isOpened = true;
            if (mOnDrawerOpenListener != null) {
                mOnDrawerOpenListener.onDrawerOpened();
            }
        }
    }

    /**
     * Set the displaySizes for w and h.
     * 
     * @param context
     * */
    @SuppressLint("NewApi")
    private void configure(Context context) {
        // Stores the display size used by isViewSwiping: the deprecated getters serve API levels
        // below 13, getSize serves the rest.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int displayWidth;
        int displayHeight;

        int SDK_VERSION = Build.VERSION.SDK_INT;

        if (SDK_VERSION < Build.VERSION_CODES.HONEYCOMB_MR2) {
            displayWidth = display.getWidth(); // deprecated
            displayHeight = display.getHeight(); // deprecated
        } else {
            Point size = new Point();
            display.getSize(size);
            displayWidth = size.x;
            displayHeight = size.y;
        }

        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;

        // API level 11 and up: the drawer renders into a software layer.
        if (SDK_VERSION >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Returns the handle of the drawer.
     * 
     * @return The View reprenseting the handle of the drawer, identified by the
     *         "main_slider_handle" id in XML.
     */
    public View getHandle() {
        return handleView;
    }

    /**
     * Returns the content of the drawer.
     * 
     * @return The View reprenseting the content of the drawer, identified by
     *         the "slider_body_frame_layout" id in XML.
     */
    public View getBody() {
        return contentView;
    }

    /**
     * Unlocks the SlidingDrawer so that touch events are processed.
     * 
     * @see #lock()
     */
    public void unlock() {
        isLocked = false;
    }

    /**
     * Locks the SlidingDrawer so that touch events are ignores.
     * 
     * @see #unlock()
     */
    public void lock() {
        isLocked = true;
    }

    /**
     * Indicates whether the drawer is currently fully opened.
     * 
     * @return True if the drawer is opened, false otherwise.
     */
    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Indicates whether the drawer is scrolling or flinging.
     * 
     * @return True if the drawer is scroller or flinging, false otherwise.
     */
    public boolean isMoving() {
        return isTracking || isAnimating;
    }

    /**
     * Set the listener that will be notified when the drawer becomes open.
     * 
     * @param onDrawerOpenListener
     *            The listener to be notified when the drawer is opened.
     */
    public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
        mOnDrawerOpenListener = onDrawerOpenListener;
    }

    /**
     * Set the listener that will be notified when the drawer becomes close.
     * 
     * @param onDrawerCloseListener
     *            The listener to be notified when the drawer is closed.
     */
    public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
        mOnDrawerCloseListener = onDrawerCloseListener;
    }

    /**
     * Set the listener that will be notified when the drawer starts or ends a
     * scroll. A fling is considered as a scroll. A fling will also trigger a
     * drawer opened or drawer closed event.
     * 
     * @param onDrawerScrollListener
     *            The listener to be notified when scrolling starts or stops.
     */
    public void setOnDrawerScrollListener(OnDrawerScrollListener onDrawerScrollListener) {
        mOnDrawerScrollListener = onDrawerScrollListener;
    }

    /**
     * Callback invoked when the content is opened.
     */
    public static interface OnDrawerOpenListener {
        /**
         * Invoked when the drawer becomes fully open.
         */
        public void onDrawerOpened();
    }

    /**
     * Callback invoked when the content is closed.
     */
    public static interface OnDrawerCloseListener {
        /**
         * Invoked when the content becomes fully closed.
         */
        public void onDrawerClosed();
    }

    /**
     * Callback invoked when the drawer is scrolled.
     */
    public static interface OnDrawerScrollListener {
        /**
         * Invoked when the user starts dragging/flinging the drawer's handle.
         */
        public void onScrollStarted();

        /**
         * Invoked when the user stops dragging/flinging the drawer's handle.
         */
        public void onScrollEnded();
    }

    private class SlidingHandler extends Handler {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
            case MSG_ANIMATE:
                doAnimation();
                break;
            }
        }
    }

    /**
     * Event coordinates are relative to this view, while the bounds come from the screen location.
     * The y range runs from displayHeight - top down to that minus the view height: display 800,
     * top 100 and height 500 accept y 200..700. The x range runs from the screen left to the
     * view's width.
     */
    private boolean isViewSwiping(View v, MotionEvent event) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int viewHeight = v.getHeight();
        int viewWidth = v.getWidth();
        int viewY1 = displayHeight - location[1];
        int viewY2 = displayHeight - location[1] - viewHeight;
        int viewX1 = location[0];
        int viewX2 = viewWidth;
        boolean isYBelongs = false;
        boolean isXBelongs = false;
        if (viewY1 >= event.getY() && event.getY() >= viewY2) {
            isYBelongs = true;
        }
        if (viewX2 >= event.getX() && event.getX() >= viewX1) {
            isXBelongs = true;
        }
        return isXBelongs && isYBelongs;
    }

    private void doSlideHandleAnimation(float startX, float endX) {

        // A zero-duration translate with fillAfter pins the button at endX immediately; it is
        // called once per qualifying move.
        Animation slideToLeftAnim = new TranslateAnimation(startX, endX, 0, 0);
        slideToLeftAnim.setDuration(0);
        slideToLeftAnim.setFillAfter(true);

        button.startAnimation(slideToLeftAnim);
    }

    private void doBackHandleAnimation(float startX, float endX) {

        Animation slideToRightAnim = new TranslateAnimation(startX, endX, 0, 0);
        slideToRightAnim.setDuration(ANIMATION_AUTO_CLOSE_DURATION);
        slideToRightAnim.setFillAfter(true);

        button.startAnimation(slideToRightAnim);
    }

    public void startHandleAnimation(IKROSlider callback, int time, int delay) {
        startButtonAnimation(callback, time, delay);
    }

    private void startButtonAnimation(IKROSlider callback, int time, int delay) {
        // inJustDecodeBounds reads only the image dimensions without allocating a bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.button_open, options);
        int imageWidth = options.outWidth;

        // For a 100 px image: distancePx -50, startButtonX -50, and paddingPx 50.
        int distancePx = (int) (-imageWidth * HANDLE_VISIBLE_PART);

        startButtonX = (-imageWidth) + (int) (imageWidth * HANDLE_VISIBLE_PART);

        currentButtonX = startButtonX;

        buttonWidth = imageWidth;
        int paddingPx = (int) (imageWidth * HANDLE_VISIBLE_PART);

        animateHandleRightAndBack(callback, 0, time, paddingPx, distancePx, delay,
                imageWidth);
    }

    /**
     * Locks touch input, widens the handle and its layout for the bounce, and slides the button
     * right by paddingPx after delay. The button then slides back to startX + distancePx while the
     * background shifts by moveY; the last animation restores the layout, unlocks and calls the
     * callback.
     */
    private void animateHandleRightAndBack(final IKROSlider callback, int startX, int time,
            int paddingPx, final int distancePx, int delay, int imageWidth) {

        lock();

        final ViewGroup.LayoutParams lpDefault = handleView.getLayoutParams();
        final ViewGroup.LayoutParams lpLayoutDefault = buttonLayout.getLayoutParams();

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(imageWidth + paddingPx,
                lpDefault.height);
        // The width passed to the constructor is replaced here with image plus padding on both
        // sides, for example 100 + 2 * 50 = 200.
        lp.width = paddingPx * 2 + imageWidth;

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(imageWidth + paddingPx,
                lpLayoutDefault.height);
        lp2.width = paddingPx * 2 + imageWidth;

        handleView.setLayoutParams(lp);
        buttonLayout.setLayoutParams(lp2);

        int[] pos = new int[2];
        buttonBackground.getLocationOnScreen(pos);
        int moveY = -paddingPx;
        // The background is pre-shifted only when its on-screen y is not 0.
        if (pos[1] != 0) {
            moveBackgroundToStartPosition(moveY);
        }

        final Animation slideToRightAnim = new TranslateAnimation(startX, paddingPx, 0, 0);
        slideToRightAnim.setDuration(time);
        slideToRightAnim.setFillAfter(true);
        slideToRightAnim.setStartOffset(delay);

        final Animation slideBackToLeftAnim = new TranslateAnimation(paddingPx, startX
                + (int) (distancePx), 0, 0);
        slideBackToLeftAnim.setDuration(time);
        slideBackToLeftAnim.setFillAfter(true);
        slideBackToLeftAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Restores the layout params captured before widening, then unlocks the drawer;
                // callback must not be null here.
                handleView.setLayoutParams(lpDefault);
                buttonLayout.setLayoutParams(lpLayoutDefault);

                unlock();

                callback.onBounceAnimationFinished();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final Animation slideBgToRightAnim = new TranslateAnimation(0, moveY, 0, 0);
        slideBgToRightAnim.setDuration(time);
        slideBgToRightAnim.setFillAfter(true);

        slideToRightAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                buttonBackground.invalidate();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Second phase: the button returns while the background slides, both starting as
                // soon as the first slide ends.
                button.startAnimation(slideBackToLeftAnim);

                buttonBackground.startAnimation(slideBgToRightAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        button.startAnimation(slideToRightAnim);
    }

    private void moveBackgroundToStartPosition(int moveY) {
        // Starts paddingPx to the right (-moveY) and, at zero duration with fillAfter, settles the
        // background back at its own position immediately.
        Animation slideBgFromRightToLeftAnimation = new TranslateAnimation(-moveY, 0, 0, 0);
        slideBgFromRightToLeftAnimation.setDuration(0);
        slideBgFromRightToLeftAnimation.setFillAfter(true);
        buttonBackground.startAnimation(slideBgFromRightToLeftAnimation);
    }
}
