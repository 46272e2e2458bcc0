/*
 * Builds the home screen. A pager always shows an animated memory reading as its first page and
 * can show a loaded ad as a second page. Four buttons each start a tool screen. onCreateView
 * inflates the layout and calls initViews, which builds the pages, wires the touch and page-change
 * listeners and ends with updateMemoryView. updateMemoryView picks one of two animation paths by
 * how long ago the last boost was, then drives the count-up, colour and flip animations.
 * setAdEnabled can add the ad page once the views exist; called earlier, it only stores the flag
 * that initViews reads later.
 */
package app.util;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;
import com.master.booster.ui.AppManagerActivity;
import com.master.booster.ui.BatterySaverActivity;
import com.master.booster.ui.CleanActivity;
import com.master.booster.ui.CpuCoolActivity;
import com.master.booster.ui.PhoneBoostActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class MainPageFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance shares it. setAdEnabled shows it as formatted bytes in the cleaned
     * text when storage read permission is granted.
     */
    public static long cleanedSize = 0;
    private static final String tag = "aav";
    private View rootView = null;
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private RelativeLayout memoryLayout;
    private RelativeLayout adLayout;
    private PageAdapter pageAdapter;
    /**
     * The views the pager shows, in order. PageAdapter holds this same list object, so adding to
     * it and then setting the adapter again changes the pages.
     */
    private ArrayList<View> pages = new ArrayList<View>();
    /**
     * Read by initViews to decide whether the ad page is included; setAdEnabled can change it
     * afterwards.
     */
    private boolean adEnabled = false;
    /**
     * Position of the last ACTION_DOWN on the pager, compared on ACTION_UP to tell a tap from a
     * swipe.
     */
    private float downX = 0;
    private float downY = 0;

    public MainPageFragment() {
    }

    public static MainPageFragment newInstance() {
        MainPageFragment fragment = new MainPageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mainpage, container, false);
        initViews();
        return rootView;
    }

    /**
     * Must run after rootView is inflated. adLayout is created before loadAdView because the ad
     * callback fills it in. It becomes a page here only if adEnabled is already true. memoryLayout
     * is always page 0.
     */
    public void initViews() {

        TextView titleBar = (TextView) rootView.findViewById(R.id.titleTv);
        // viewPager
        pages.clear();
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        memoryLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.mainpage_animation_layout, null, false);
        adLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.viewpager_ad_layout, null, false);

        loadAdView();

        memoryLayout.requestFocus();

        pages.add(memoryLayout);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
        if (adEnabled) {
            pages.add(adLayout);
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setVisibility(View.GONE);
        }
        pageAdapter = new PageAdapter(pages);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
        // The listener always returns false, so the pager still receives every event and swipes
        // keep working; it only watches for taps.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                final int eventCode = event.getAction();
                if (RuntimeFlags.enabled) {
                    Log.d(tag, "viewpager ontouch:" + eventCode + ",position:"
                            + viewPager.getCurrentItem());
                }

                switch (eventCode) {
                    case MotionEvent.ACTION_DOWN:
                        if (RuntimeFlags.enabled) {
                            Log.d(tag, "event.getX:" + event.getX() + ",event.getY:"
                                    + event.getY() + ",mViewPager.getTop:" + viewPager.getTop());
                        }
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A throttled repeat tap ends handling here, before anything opens.
                        if (ClickThrottle.isFastClick(view)) return false;
                        if (RuntimeFlags.enabled) {
                            Log.d(tag, "event.getX:" + event.getX() + ",event.getY:"
                                    + event.getY() + ",mViewPager.getTop:" + viewPager.getTop()
                                    + ",mDownX:" + downX + ",mDownY:" + downY);
                        }
                        // a short tap near the horizontal centre of the first page opens the boost screen
                        if ((Math.abs(event.getX() - downX) < 20) && (Math.abs(event.getY() - downY) < 20) &&
                                (event.getX() >= DisplayUtils.getScreenWidthPx(getContext()) / 2 - DisplayUtils.dipToPx(BoostApplication.getContext(), 133)) &&
                                (event.getX() <= (DisplayUtils.getScreenWidthPx(getContext()) / 2 + DisplayUtils.dipToPx(BoostApplication.getContext(), 133)))) {
                            // A release within 20 px of the press on both axes counts as a tap.
                            // For example, on a 1080 px wide screen where the dp offset comes to
                            // 399 px, X must lie from 141 to 939. The boost screen opens only
                            // while page 0 is showing.
                            if (viewPager.getCurrentItem() == 0) {
                                openPhoneBoost();
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // The page listener below is added after setCurrentItem(0), so it never reports the first
        // page; the first dot is checked here instead.
        radioGroup.check(R.id.animation_radiobutton);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the indicator in step with the pager. Only positions 0 and 1 have a radio
                // button, so any other position leaves the check as it was.
                switch (position) {
                    case 0:
                        radioGroup.check(R.id.animation_radiobutton);
                        break;
                    case 1:
                        radioGroup.check(R.id.ad_radiobutton);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs last because it needs rootView's buttons and memoryLayout to exist already.
        updateMemoryView();
    }

    /**
     * Wires the four tool buttons to onClick, then chooses the memory animation. More than five
     * minutes (300000 ms) since the stored last boost time gives the boost path; otherwise the
     * steady blue path runs.
     */
    private void updateMemoryView() {

        View boostButton = rootView.findViewById(R.id.boost_button);
        View appmanageButton = rootView.findViewById(R.id.appmanage_button);
        View cpuCoolButton = rootView.findViewById(R.id.cpu_cool_button);
        View batterySaverButton = rootView.findViewById(R.id.battery_save_button);
        boostButton.setOnClickListener(this);
        appmanageButton.setOnClickListener(this);
        cpuCoolButton.setOnClickListener(this);
        batterySaverButton.setOnClickListener(this);

        final TextView cleaned = (TextView) memoryLayout.findViewById(R.id.cleaned);
        final LottieAnimationView mAnimationView = (LottieAnimationView) memoryLayout.findViewById(R.id.lottie_animation);
        final LottieAnimationView mAnimationView1 = (LottieAnimationView) memoryLayout.findViewById(R.id.lottie_animation1);
        // The red clip loops but stays hidden until the boost path's one-shot clip ends.
        mAnimationView1.loop(true);
        mAnimationView1.setAnimation("animation_red_boost.json");
        mAnimationView1.setVisibility(View.GONE);

        mAnimationView.loop(false);
        mAnimationView.setVisibility(View.VISIBLE);

        mAnimationView.setOnClickListener(this);


        final TextView used_total = (TextView) memoryLayout.findViewById(R.id.used_and_total);
        String language = Locale.getDefault().getLanguage().toLowerCase();
        final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) used_total.getLayoutParams();

        final long lastTime = AppPreferences.getInstance(getContext()).getLastBoostTime();
        final int[] mems = MemoryInfo.read();
        final long currentTime = System.currentTimeMillis();
        final long timeInstall = currentTime - lastTime;

        String ramUsed = getResources().getString(R.string.used_and_total);

        // The used/total label drops to 8 sp for Japanese, or to 10 sp when the localised
        // used_and_total string is longer than 24 characters; otherwise it keeps the layout's
        // size.
        if (language.equals("ja")) {
            used_total.setTextSize(8);
        } else if (ramUsed.length() > 24) {
            used_total.setTextSize(10);
        }

        if (timeInstall > (5 * 60 * 1000)) {
            int maxProgress = 100;
            double doublemMemsUsed = mems[0];
            double doubleMemsTotal = mems[1];
            // Used share in percent. For example, 3000 used of 4000 total gives 75.0, which is
            // shown as 75. If mems[1] is 0, the double division yields NaN or Infinity, which the
            // int cast turns into 0 or Integer.MAX_VALUE.
            double memsUsed = ((doublemMemsUsed / doubleMemsTotal) * maxProgress);
            Random rand = new Random();
            // A random figure from 35 to 74 inclusive, counted up in the cleaned text.
            final int boostRandom = rand.nextInt(40) + 35;
            mAnimationView.setAnimation("animation_boost.json");
            // When the one-shot boost clip finishes, the hidden red loop takes its place. Then,
            // 1500 ms later, flipText replaces the number with the boost label.
            final Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mAnimationView1.setVisibility(View.VISIBLE);
                    mAnimationView1.playAnimation();
                    mAnimationView.setVisibility(View.GONE);
                    TaskExecutor.postUiDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flipText(cleaned, boostRandom);
                        }
                    }, 1500);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            };

            mAnimationView.addAnimatorListener(listener);
            animateCount(boostRandom, cleaned);
            int resultMemsUsed = (int) (memsUsed);
            animateCountWithLabel(resultMemsUsed, used_total, getActivity().getResources().getString(R.string.memory_used));

            // Only this path runs the colour animation, on both labels; the other path gives
            // cleaned a fixed blue.
            animateColors(cleaned, used_total);
        } else {
            int maxProgress = 100;
            double doublemMemsUsed = mems[0];
            double doubleMemsTotal = mems[1];
            double memsUsed = ((doublemMemsUsed / doubleMemsTotal) * maxProgress);
            Random rand = new Random();
            // A random figure from 70 to 98 inclusive.
            final int boostRandom = rand.nextInt(29) + 70;
            mAnimationView.setAnimation("animation_blue_normal.json");
            mAnimationView1.setVisibility(View.INVISIBLE);
            // The blue clip loops without end, so only its start callback does anything: it stops
            // the red clip if that clip is still running.
            mAnimationView.loop(true);
            final Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (mAnimationView1.isAnimating()) {
                        mAnimationView1.pauseAnimation();
                        mAnimationView1.cancelAnimation();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            };

            mAnimationView.addAnimatorListener(listener);
            cleaned.setTextColor(getResources().getColor(R.color.color_FF618BF7));
            animateCount(boostRandom, cleaned);
            int resultMemsUsed = (int) (memsUsed);
            animateCountWithLabel(resultMemsUsed, used_total, getActivity().getResources().getString(R.string.memory_used));
        }
        // Both paths set the clip and its listener before this single play call.
        mAnimationView.playAnimation();
        used_total.setLayoutParams(param);
    }

    /**
     * On success, the ad view replaces whatever adLayout held, centred at its natural size.
     * Failure, clicks and closing are ignored, so the layout keeps its earlier content.
     */
    private void loadAdView() {
        AdManager.getInstance(getContext()).loadAd(1, new AdManager.AdListener() {
            @Override
            public void onAdFailed(int pos) {

            }

            @Override
            public void onAdLoaded(int pos, View adView) {
                adLayout.removeAllViews();
                adLayout.setVisibility(View.VISIBLE);
                final RelativeLayout.LayoutParams contParam = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                contParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                adLayout.addView(adView, contParam);
            }

            @Override
            public void onAdClicked(int pos) {

            }

            @Override
            public void onAdClosed(int pos) {

            }
        });
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onUriSelected(Uri uri) {
    }

    @Override
    public void onClick(View arg0) {
        // Throttled repeats are ignored. Each remaining view id maps to the screen it opens, and
        // ids not listed do nothing. The animation view and the cleaned text both lead to the
        // phone boost screen.
        if(ClickThrottle.isFastClick(arg0))return;
        Intent intent = null;
        switch (arg0.getId()) {
            case R.id.boost_button:
                intent = new Intent(getContext(), CleanActivity.class);
                startActivity(intent);
                break;
            case R.id.appmanage_button:
                intent = new Intent(getContext(), AppManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.cpu_cool_button:
                intent = new Intent(getContext(), CpuCoolActivity.class);
                startActivity(intent);
                break;
            case R.id.battery_save_button:
                intent = new Intent(getContext(), BatterySaverActivity.class);
                startActivity(intent);
                break;
            case R.id.lottie_animation:
                openPhoneBoost();
                break;
            case R.id.cleaned:
                intent = new Intent(getContext(), PhoneBoostActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void openPhoneBoost() {
        Intent intent;
        intent = new Intent(getContext(), PhoneBoostActivity.class);
        startActivity(intent);
    }

    private String sizeUnit(long size) {
        String unit = "B";
        String format = SizeFormatter2.formatBytes(size);
        if (format.endsWith("GB")) {
            unit = "GB";
        } else if (format.endsWith("MB")) {
            unit = "MB";
        } else if (format.endsWith("KB")) {
            unit = "KB";
        }
        return unit;
    }

    private String padNumber(String num) {
        String numPad = num;
        if (num.length() == 1) {
            int number = Integer.parseInt(num);
            numPad = number + ".0";
        }
        return numPad;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(boolean enabled) {
        // The flag is stored first, so if the views are not built yet, initViews will still
        // include the ad page.
        this.adEnabled = enabled;
        if (enabled && !pages.contains(adLayout)) {
            if (radioGroup == null || viewPager == null || pageAdapter == null) {
                // Returning here also skips the cleaned-size update further down.
                return;
            }
            // adLayout is added once, and the adapter is set again so the pager rebuilds its pages.
            pages.add(adLayout);
            radioGroup.setVisibility(View.VISIBLE);
            pageAdapter.setViews(pages);
            viewPager.setAdapter(pageAdapter);
            viewPager.setCurrentItem(0);
        }

        // Before initViews there is no page to update; after it getContext() must not be null, so
        // this must be called while the fragment is attached.
        if (memoryLayout != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            final TextView cleanedTV = (TextView) memoryLayout.findViewById(R.id.cleaned);
            cleanedTV.setText(SizeFormatter2.formatBytes(cleanedSize));
        }
    }

    /**
     * Shows the views from the shared list as pages, keyed by the view object itself.
     * instantiateItem adds the view at a position and returns it, isViewFromObject compares by
     * identity, and destroyItem removes the view at that position.
     */
    class PageAdapter extends PagerAdapter {

        private ArrayList<View> views = new ArrayList<View>();

        public PageAdapter(ArrayList<View> views) {
            this.views = views;
        }

        /**
         * Swaps only the list reference. setAdEnabled follows this with setAdapter so the pager
         * rebuilds its pages.
         */
        public void setViews(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View frameView = views.get(position);
            container.addView(frameView);
            return frameView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position);
        }

    }

    /**
     * Counts the text up from 0 to number over 6000 ms. Each frame truncates the animated float to
     * a whole number, so 41.7 shows as 41, and the last frame shows number itself.
     */
    public void animateCount(final int number, final TextView cleaned) {

        ValueAnimator countAnim = ValueAnimator.ofFloat((float) 0, number);
        countAnim.setDuration(6000);

        countAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (int) Float.valueOf(String.valueOf(animation.getAnimatedValue()).trim()).floatValue();
                cleaned.setText(animProgress + "");
            }
        });
        countAnim.start();
    }

    /**
     * The same count-up, with a percent sign, two spaces and the label after the figure; for
     * example, 75 with label L shows as "75%  L".
     */
    public void animateCountWithLabel(final int number, final TextView cleaned, final String label) {

        ValueAnimator countAnim = ValueAnimator.ofFloat((float) 0, number);
        countAnim.setDuration(6000);

        countAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (int) Float.valueOf(String.valueOf(animation.getAnimatedValue()).trim()).floatValue();
                cleaned.setText(animProgress + "%"+ "  "+ label);
            }
        });
        countAnim.start();
    }


    /**
     * Moves both texts through six colour stops over 8000 ms. The stops are evenly spaced, so each
     * of the five 1600 ms steps blends one pair. Because the third and fourth colours are
     * repeated, each of them holds for one whole step.
     */
    public void animateColors(final TextView anim, final TextView anim2) {
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                getResources().getColor(R.color.colorMainAnim1),
                getResources().getColor(R.color.colorMainAnim2),
                getResources().getColor(R.color.colorMainAnim3),
                getResources().getColor(R.color.colorMainAnim3),
                getResources().getColor(R.color.colorMainAnim4),
                getResources().getColor(R.color.colorMainAnim4)
        );
        colorAnim.setDuration(8000);

        colorAnim.addUpdateListener(animator -> applyColor(anim, anim2, animator));
        colorAnim.start();
    }

    private static void applyColor(final TextView anim, final TextView anim2, final ValueAnimator animator) {
        final int color = (Integer) animator.getAnimatedValue();
        anim.setTextColor(color);
        anim2.setTextColor(color);
    }

    /**
     * Shows number, then shrinks the text horizontally to nothing around its centre in 600 ms. The
     * first scale's end callback sets 38 sp, puts in the boost string and widens the text back
     * over another 600 ms, so the text changes while it is invisible.
     */
    public void flipText(final TextView cleaned, final int number) {
        final ScaleAnimation anim2 = new ScaleAnimation(
                1f, 0f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        final ScaleAnimation anim3 = new ScaleAnimation(
                0f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        anim2.setDuration(600);
        anim3.setDuration(600);

        cleaned.setText(number + "");

        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                cleaned.setTextSize(38);
                cleaned.setText(getActivity().getResources().getText(R.string.boost));
                cleaned.setAnimation(anim3);
                anim3.start();
                cleaned.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        cleaned.setAnimation(anim2);
        anim2.start();
        cleaned.invalidate();
    }
}
