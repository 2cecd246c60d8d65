/*
 * Implements a custom navigation bar that inflates a layout holding a title, left and right
 * buttons, a right-hand image and a body background. Setters show, hide and fill these parts. A
 * zero, empty or non-positive argument hides the matching element. init() must run first, from
 * every constructor, because the setters use the child views it looks up.
 */
package nl.selvador.kro.mobileportal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.selvador.kro.mobileportal.R;

public class KRONavigationBar extends RelativeLayout {

    private TextView mTitleView;
    private Button mLeftButton;
    private Button mRightButton;
    private ImageView mRightImage;
    private RelativeLayout mBodyLayout;

    public KRONavigationBar(Context context) {
        super(context);
        init(null);
    }

    public KRONavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public KRONavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflates straight into this view, so the child ids looked up below must exist in
        // ui_navigationbar, or the fields stay null.
        inflate(getContext(), R.layout.ui_navigationbar, this);

        mLeftButton = (Button) findViewById(R.id.nav_bar_button_left);
        mRightButton = (Button) findViewById(R.id.nav_bar_button_right);
        mTitleView = (TextView) findViewById(R.id.nav_bar_title);
        mBodyLayout = (RelativeLayout) findViewById(R.id.nav_bar_body);
        mRightImage = (ImageView) findViewById(R.id.nav_bar_image_right);

    }

    public void setNavigationBarTitle (int imageResource, String text) {
    	// An empty string hides the title; a null string throws here. The body background is set
    	// in every case.
    	if(text.length() > 0){
    		mTitleView.setVisibility(VISIBLE);
    		mTitleView.setText(text);
    	}else{
    		mTitleView.setVisibility(GONE);
    	}
        mBodyLayout.setBackgroundResource(imageResource);
    }

    public void setNavigationBarTitlePicture(int imageResource) {
        if (imageResource != 0) {
            mTitleView.setVisibility(VISIBLE);
            mTitleView.setBackgroundResource(imageResource);
        } else {
            mTitleView.setVisibility(GONE);
        }
    }
    
    public void setNavigationBarTitle (int imageResource, int text) {
    	// Resource ids are positive, so 0 or a negative value hides the title.
    	if(text > 0){
    		mTitleView.setVisibility(VISIBLE);
    		mTitleView.setText(text);
    	}else{
    		mTitleView.setVisibility(GONE);
    	}
        mBodyLayout.setBackgroundResource(imageResource);
    }

    public void setRightButton (int backgroundResourceId,int imageId, View.OnClickListener onClickListener) {
        mRightButton.setBackgroundResource(backgroundResourceId);
        // With imageId 0, the button and image become INVISIBLE rather than GONE, so they still
        // take up space and the title stays in place. The background and listener are applied
        // either way.
        if(imageId != 0){
            mRightImage.setBackgroundResource(imageId);
            mRightButton.setVisibility(VISIBLE);
            mRightImage.setVisibility(VISIBLE);
        }
        else{
            mRightButton.setVisibility(INVISIBLE);
            mRightImage.setVisibility(INVISIBLE);
        }
        mRightButton.setOnClickListener(onClickListener);
    }

    public void setLeftButton(int backgroundResourceId, int textId,	View.OnClickListener onClickListener) {
        mLeftButton.setBackgroundResource(backgroundResourceId);
        // Works like setRightButton: textId 0 keeps the button's space but hides it.
        if (textId != 0) {
            mLeftButton.setText(textId);
            mLeftButton.setVisibility(VISIBLE);
        } else {
            mLeftButton.setVisibility(INVISIBLE);
        }
        mLeftButton.setOnClickListener(onClickListener);
    }

    public void setFonts (Integer titleFont, Integer leftButtonFont, Integer rightButtonFont) {
        if (mTitleView != null && mLeftButton != null && mRightButton != null) {
        }
    }

    /**
     * GONE frees the left button's space, and the given dp value becomes the title's left padding,
     * so the title starts near the left edge.
     */
    public void titleLeft(Context context, float rightPaddingDP) {
        if (mLeftButton != null && mTitleView != null) {
            mLeftButton.setVisibility(GONE);
            int leftPaddingPX = (int) convertDpToPixel(context, rightPaddingDP);
            mTitleView.setPadding(leftPaddingPX, 0, 0, 0);
            mTitleView.setGravity(Gravity.LEFT);
        }
    }

    public float convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses 160 dpi as the baseline, so 10 dp on a 480 dpi screen gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
}
