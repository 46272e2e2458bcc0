/*
 * Wraps a title bar layout found by id, either in an activity or inside a given view, and exposes
 * setters that return this so calls can be chained. The constructors look up the child views once
 * and install click handlers that forward to listener fields, so listeners can be swapped or
 * cleared later without touching the views. Icon setters treat a resource id of zero or less as a
 * request to hide the matching layout, and logo visibility also resizes a leading padding view.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

/**
 * A title bar displays title, logo, and/or a right-side clickable icon.
 */
@SuppressWarnings("UnusedDeclaration")
public final class TitleBar {

  public static final long ANIMATION_DURATION = 200L;

  private static final int SLIDE_DURATION = 400;

  /**
   * The view with resId must contain every child id read in the constructor; if the logo, settings
   * or edit view is missing, the constructor throws a NullPointerException when it sets the click
   * handler.
   */
  public static TitleBar create(Activity activity, int resId) {
    return new TitleBar(activity, resId);
  }

  public static TitleBar create(View content, int resId) {
    return new TitleBar(content, resId);
  }

  private View root;
  public ImageButton settingsButton;
  public ImageButton editButton;
  private View.OnClickListener settingsClickListener;
  private View.OnClickListener editClickListener;
  private TextView titleView;
  private ImageView logoView;
  private LogoClickListener logoClickListener;
  private View paddingView;
  private LinearLayout titleLayout;
  private FrameLayout settingsLayout;
  private FrameLayout editLayout;
  private ImageView settingsIndicator;
  private ImageView editIndicator;

  private TitleBar(Activity activity, int resId) {
    root = activity.findViewById(resId);
    paddingView = root.findViewById(R.id.paddingBegin);
    titleLayout = (LinearLayout) root.findViewById(R.id.title_am_ly);
    settingsLayout = (FrameLayout) root.findViewById(R.id.settings_ly);
    editLayout = (FrameLayout) root.findViewById(R.id.edit_ly);
    logoView = (ImageView) root.findViewById(R.id.logo);
    settingsIndicator = (ImageView) root.findViewById(R.id.settings_indicator);
    editIndicator = (ImageView) root.findViewById(R.id.edit_indicator);
    // Each handler reads its listener field at click time, so a null listener makes the click a
    // no-op and a later setter takes effect without rebinding.
    logoView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (logoClickListener != null) {
          logoClickListener.onLogoClick();
        }
      }
    });
    // The title view is looked up with the support library's R.id.title, not an id from the app's
    // own R class.
    titleView = (TextView) root.findViewById(android.support.v4.R.id.title);
    settingsButton = (ImageButton) root.findViewById(R.id.settings);
    settingsButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (settingsClickListener != null) {
          settingsClickListener.onClick(v);
        }
      }
    });
    editButton = (ImageButton) root.findViewById(R.id.edit);
    editButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (editClickListener != null) {
          editClickListener.onClick(v);
        }
      }
    });
  }

  /**
   * This constructor never looks up settingsIndicator or editIndicator, so they stay null.
   * setSettingsTip then throws; the show and hide methods check for null.
   */
  private TitleBar(View content, int resId) {
    root = content.findViewById(resId);
    titleLayout = (LinearLayout) root.findViewById(R.id.title_am_ly);
    settingsLayout = (FrameLayout) root.findViewById(R.id.settings_ly);
    editLayout = (FrameLayout) root.findViewById(R.id.edit_ly);
    paddingView = root.findViewById(R.id.paddingBegin);
    logoView = (ImageView) root.findViewById(R.id.logo);
    logoView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (logoClickListener != null) {
          logoClickListener.onLogoClick();
        }
      }
    });
    titleView = (TextView) root.findViewById(android.support.v4.R.id.title);
    settingsButton = (ImageButton) root.findViewById(R.id.settings);
    settingsButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (settingsClickListener != null) {
          settingsClickListener.onClick(v);
        }
      }
    });
    editButton = (ImageButton) root.findViewById(R.id.edit);
    editButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (editClickListener != null) {
          editClickListener.onClick(v);
        }
      }
    });
  }

  public void setSettingsTip(final boolean show) {

      // Resource id 0 clears the indicator image instead of hiding the view.
      settingsIndicator.setImageResource(show? R.drawable.icon_pop_new_tip_small:0);

  }


  /**
   * Sets the title of this title bar.
   *
   * @param title title
   * @return this
   */
  public TitleBar setTitle(CharSequence title) {
    // isEmpty covers both null and zero length, so a null title clears the text instead of
    // throwing.
    if(TextUtils.isEmpty(title)){
      titleView.setText("");
    }else {
      titleView.setText(title.toString());
    }
    return this;
  }

  public TitleBar setBackgroundColor(int color){
    if (root != null) {
      root.setBackgroundColor(color);
    }
    return this;
  }

  /**
   * Sets the title of this title bar.
   *
   * @param resId resource id
   * @return this
   */
  public TitleBar setTitle(int resId) {
    // Ids of zero or less clear the title; positive ids are resolved to text through the root
    // view's context.
    if(resId <= 0){
      titleView.setText("");
    }else {
      Context context = root.getContext();
      titleView.setText(context.getString(resId));
    }
    return this;
  }

  public TitleBar setLogo(int resId) {
    return setLogo(resId, null);
  }

  public TitleBar setLogo(int resId, LogoClickListener listener) {
    if(resId > 0){
      setLogoShown(true);
      logoView.setImageResource(resId);
    }
    else{
      setLogoShown(false);
    }
    // The listener is replaced even when resId hides the logo, so setLogo(int), which passes null,
    // clears any earlier listener.
    this.logoClickListener = listener;
    return this;
  }

  public TitleBar setLogoShown(boolean shown){
    ViewGroup.LayoutParams lp = paddingView.getLayoutParams();
    // The leading padding is 9 dp with the logo and 16 dp without it.
    final int dp = shown ? 9 : 16;
    final int pixelLen = BitmapUtils2.dpToPx(paddingView.getContext(), dp);

    lp.width = pixelLen;
    // Changing lp.width alone does not trigger a new layout pass, so requestLayout is needed for
    // the new width to apply.
    paddingView.requestLayout();

    logoView.setVisibility(shown ? View.VISIBLE : View.GONE);
    return this;
  }

  public TitleBar setLogoVisible(boolean visible) {
    this.setLogoShown(visible);
    return this;
  }

  public TitleBar setLogoListener(LogoClickListener listener) {
    // A non-null listener also makes the logo visible; a null one clears the listener but leaves
    // visibility as it was.
    if(listener != null)
      showLogo();
    this.logoClickListener = listener;
    return this;
  }

  public TitleBar alignTitleStart(){
    // Uses absolute LEFT rather than START, so the title stays on the left in right-to-left
    // layouts too.
    titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    return this;
  }


  public TitleBar setSettingsButton(int resId, View.OnClickListener l) {
    if(resId > 0){
      settingsButton.setImageResource(resId);
      settingsLayout.setVisibility(View.VISIBLE);
    }
    else{
      settingsLayout.setVisibility(View.GONE);
    }
    // Unlike setSettingsIcon, this also replaces the click listener, and a null argument removes
    // it.
    settingsClickListener = l;
    return this;
  }

  public TitleBar setEditButton(int resId, View.OnClickListener l) {
    if(resId > 0){
      editButton.setImageResource(resId);
      editLayout.setVisibility(View.VISIBLE);
    }
    else{
      editLayout.setVisibility(View.GONE);
    }
    editClickListener = l;
    return this;
  }

  public TitleBar setSettingsIcon(int resId) {
    if(resId > 0){
      settingsButton.setImageResource(resId);
      settingsLayout.setVisibility(View.VISIBLE);
    }
    else{
      settingsLayout.setVisibility(View.GONE);
    }
    return this;
  }


  public TitleBar setEditIcon(int resId,boolean show) {
    if(resId > 0){
      editButton.setImageResource(resId);
      // With a positive id and show false, the icon changes but the layout keeps its current
      // visibility; only a non-positive id hides it.
      if(show){
        editLayout.setVisibility(View.VISIBLE);
      }
    }
    else{
      editLayout.setVisibility(View.GONE);
    }
    return this;
  }

  public TitleBar hideLogo() {
    setLogoShown(false);
    return this;
  }

  public TitleBar showLogo() {
    setLogoShown(true);
    return this;
  }

  public TitleBar hideSettings() {
    if(settingsButton != null) {
      settingsLayout.setVisibility(View.GONE);
    }
    if(settingsIndicator != null){
      settingsIndicator.setVisibility(View.INVISIBLE);
    }
    return this;
  }

  public TitleBar showSettings() {
    if(settingsLayout != null)
      settingsLayout.setVisibility(View.VISIBLE);
    if(settingsIndicator != null){
      settingsIndicator.setVisibility(View.VISIBLE);
    }
    return this;
  }


  public TitleBar hideEdit() {
    if(editLayout != null)
      editLayout.setVisibility(View.GONE);
    if(editIndicator != null){
      editIndicator.setVisibility(View.INVISIBLE);
    }
    return this;
  }

  public TitleBar showEdit() {
    if(editLayout != null)
      editLayout.setVisibility(View.VISIBLE);
    if(editIndicator != null){
      editIndicator.setVisibility(View.VISIBLE);
    }
    return this;
  }

  public void setSettingsEnabled(boolean enabled) {
    settingsButton.setEnabled(enabled);
  }

  public void animateSettingsIn() {
    // Visibility is set before the fade starts so the alpha change from 0 to 1 is seen over the
    // 175 ms run.
    settingsButton.setVisibility(View.VISIBLE);
    ObjectAnimator transY = ObjectAnimator.ofFloat(settingsButton, "alpha", 0f, 1f);
    transY.setInterpolator(new AccelerateInterpolator());
    transY.setDuration(175L);
    transY.start();
  }

  public void animateSettingsOut() {
    // Only alpha drops to 0; visibility stays VISIBLE, so the faded button still takes clicks
    // unless setSettingsEnabled(false) is also called.
    ObjectAnimator transY = ObjectAnimator.ofFloat(settingsButton, "alpha", 1f, 0f);
    transY.setInterpolator(new DecelerateInterpolator());
    transY.setDuration(175L);
    transY.start();
  }


  public TitleBar setElevation(int elevation) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Does nothing below API 21, and the int is passed on as pixels, not dp.
      root.setElevation(elevation);
    }
    return this;
  }


  public TextView getTitleView() {
    // Returns the live view, so callers can restyle the title directly.
    return titleView;
  }

}
