/*
 * Reusable top bar that inflates a back icon, a title and a menu icon. It reads an optional title
 * from the TopBarView styleable attributes, and by default the back icon calls onBackPressed on
 * the hosting Activity. Setters let the caller swap icons and listeners, choose a white or dark
 * colour scheme, or push the bar below the status bar.
 */
package com.master.booster.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.DeviceUtils;

public class TopBarView extends FrameLayout {

    private ImageView backIcon;

    private TextView titleText;

    private ImageView menuIcon;

    public TopBarView(Context context) {
        super(context);
        init(context,null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_top_bar, this);
        backIcon = findViewById(R.id.backIv);
        // The default handler does nothing when the context is not an Activity;
        // setOnBackClickListener replaces it entirely.
        backIcon.setOnClickListener(view->onBackClicked(context,view));

        titleText = findViewById(R.id.titleTv);

        if(null!=attrs) {
            TypedArray curTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);
            // Index 0 is the first attribute of the TopBarView styleable; a missing or empty title
            // leaves the layout's own text in place.
            String title = curTypedArray.getString(0);
            if(!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }

            // Returns the TypedArray for reuse, so it must come after the last read from it.
            curTypedArray.recycle();
        }

        menuIcon = findViewById(R.id.menuIv);
    }

    private static void onBackClicked(Context context,View view){
        if(context instanceof Activity){
            ((Activity)context).onBackPressed();
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setBackIcon(@DrawableRes int resId){
        backIcon.setImageResource(resId);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backIcon.setOnClickListener(listener);
    }

    public void setMenuIcon(@DrawableRes int resId){
        menuIcon.setImageResource(resId);
        // Also makes the icon visible, which no other method here does.
        menuIcon.setVisibility(VISIBLE);
    }
    public void setOnMenuClickListener(View.OnClickListener listener){
        menuIcon.setOnClickListener(listener);
    }

    public void setWhiteTheme(){
        backIcon.setImageResource(R.drawable.ic_back_white);
        titleText.setTextColor(getResources().getColor(R.color.colorWhite));
    }
    public void setBlackTheme(){
        backIcon.setImageResource(R.drawable.ic_back_black);
        titleText.setTextColor(getResources().getColor(R.color.titleText));
    }

    public void setAvoidShowInStatusBar(){
        // Requires the bar to already have margin-capable layout params, since the cast depends on
        // it; the top margin becomes the status bar height.
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.topMargin = DeviceUtils.getStatusBarHeight(getContext());
        setLayoutParams(lp);
    }
}
