/*
 * A themed dialog built on one layout, with an optional title, a message or custom view, up to two
 * buttons, a corner close button and a loading overlay. The constructor looks up every view once,
 * and the setters then switch their visibility; null text hides a part instead of emptying it.
 * While the loading overlay is up, the dialog takes touch-downs and Back for itself. A Home-key
 * receiver lives from window attach to detach. The nested Builder keeps settings in fields with
 * sentinel defaults and, in create, applies only the ones that were set.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

/**
 * 通用对话框，定制了一些属性
 */
public class CommonDialog extends Dialog {
    private static final String TAG = "ddog";

    /**
     * Passed as the which argument to the close listener, so its onClick can tell the corner
     * button apart from the two action buttons.
     */
    private static final int CLOSE_BUTTON_ID = 5;

    /**
     * Read only by setButtonEnabled; the button click handlers report
     * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE instead.
     */
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEGATIVE = 2;

    private TextView titleView;
    private FrameLayout contentPanel;
    private LoadingCancelListener loadingCancelListener;
    private final View quickActionLine;
    private TextView messageView;
    private ImageView closeButton;
    protected ScrollView scrollView;
    protected TextView positiveButton;
    protected TextView negativeButton;
    private View container;
    private View buttonPanel;
    private View loadingView;
    private DialogInterface.OnClickListener closeListener;
    private View titlePanel;
    /**
     * Kept so getOnDismissListener can return it, since Dialog itself only receives it.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public CommonDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);

        setContentView(R.layout.common_dialog);

        // Outside touches are ignored by default; Builder.create turns them back on only when
        // cancelable is set.
        setCanceledOnTouchOutside(false);

        container = findViewById(android.support.design.R.id.container);

        titleView = (TextView) findViewById(android.support.v4.R.id.title);
        titlePanel = findViewById(R.id.title_panel);
        quickActionLine = findViewById(R.id.quickaction_line);
        messageView = (TextView) findViewById(android.support.design.R.id.message);
        scrollView = (ScrollView) findViewById(R.id.content_panel_scroll_view);
        contentPanel = (FrameLayout) findViewById(R.id.content_panel);

        positiveButton = (TextView) findViewById(R.id.pos_btn);
        negativeButton = (TextView) findViewById(R.id.neg_btn);
        buttonPanel = findViewById(R.id.btn_panel);

        loadingView = findViewById(R.id.loading_view);
        closeButton = (ImageView) findViewById(R.id.dialog_close);
        // With no close listener the button cancels, so any OnCancelListener runs as well as the
        // dismiss listener.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onClick(CommonDialog.this, CLOSE_BUTTON_ID);
                } else {
                    cancel();
                }
            }
        });
    }

    @Override
    public void show() {
        Context context = getContext();
        // 宿主Activity已结束或已销毁时不再显示
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return;
            }
        }
        // A BadTokenException from adding the window is caught and dropped, so show returns
        // normally even when nothing appeared.
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * 设置对话框信息
     */
    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(String msg) {
        // Null hides the message view instead of showing empty text, and any later non-null text
        // makes it visible again.
        if (msg == null) {
            messageView.setVisibility(View.GONE);
            return;
        }
        if (messageView.getVisibility() != View.VISIBLE) {
            messageView.setVisibility(View.VISIBLE);
        }
        messageView.setText(msg);
    }

    /**
     * 设置对话框内容的gravity属性
     *
     * @param gravity 如Gravity.START
     */
    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * 设置内容行间距
     */
    public void setMessageLineSpacing(float spacingMultiplier, float spacingExtra) {
        messageView.setLineSpacing(spacingMultiplier, spacingExtra);
    }

    /**
     * 设置对话框内容的字体大小
     *
     * @param size 字体大小（sp）
     */
    public void setMessageTextSize(float size) {
        messageView.setTextSize(size);
    }

    /**
     * 设置对话框标题
     */
    @Override
    public void setTitle(int resId) {
        setTitleText(getContext().getString(resId));
    }

    public void setTitleText(String title) {
        // Null hides the whole title panel. Non-null text also shows the title view and the line
        // below it.
        if (title == null) {
            titlePanel.setVisibility(View.GONE);
            return;
        }
        if (titlePanel.getVisibility() != View.VISIBLE) {
            titlePanel.setVisibility(View.VISIBLE);
        }
        titleView.setVisibility(View.VISIBLE);
        quickActionLine.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * 在对话框的内容区域显示一个View组件
     */
    public void setCustomContent(View view) {
        // Hides the message and appends another child to the content panel on each call; null is
        // ignored.
        if (view != null) {
            messageView.setVisibility(View.GONE);
            contentPanel.addView(view);
        }
    }

    /**
     * 设置确认按钮
     */
    public void setPositiveButton(int textId, final OnClickListener listener) {
        setPositiveButton(getContext().getString(textId), listener);
    }

    /**
     * Text is upper-cased. The button panel is shown when either button gets text and hidden only
     * when both are gone; for example, null positive text with a visible negative button keeps the
     * panel.
     */
    public void setPositiveButton(String text, final OnClickListener clickListener) {
        if (text != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text.toUpperCase());
            buttonPanel.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
            if (negativeButton.getVisibility() != View.VISIBLE) {
                buttonPanel.setVisibility(View.GONE);
            }
        }

        // The listener is installed even when the button is hidden. Without a listener a click
        // just dismisses; with one, the dialog stays open unless the listener closes it.
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * 设置取消按钮
     */
    public void setNegativeButton(int textId, final OnClickListener listener) {
        setNegativeButton(getContext().getString(textId), listener);
    }

    /**
     * Mirrors setPositiveButton, reporting DialogInterface.BUTTON_NEGATIVE to the listener.
     */
    public void setNegativeButton(String text, final OnClickListener clickListener) {
        if (text != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(text.toUpperCase());
            buttonPanel.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
            if (positiveButton.getVisibility() != View.VISIBLE) {
                buttonPanel.setVisibility(View.GONE);
            }
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(CommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * 更改取消按钮文字
     */
    public void setNegativeButtonText(int resId) {
        // Unlike setNegativeButton, the text is not upper-cased and the visibility and listener
        // are left as they are.
        String text = getContext().getString(resId);
        negativeButton.setText(text);
    }

    /**
     * 设置对话框右上角关闭按钮是否可见
     */
    public void setCloseButtonVisible(boolean visibility) {
        closeButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 对指定按钮应用一个预设的样式
     */
    public void applyButtonStyle(final int whichButton) {
        TextView whitchButton = null;
        // Matches DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2), not this class's
        // constants. Any other value, such as the Builder's default 0, leaves both buttons
        // unstyled.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            whitchButton = positiveButton;
        } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            whitchButton = negativeButton;
        }
        if (whitchButton != null) {
            Resources resources = whitchButton.getResources();
            whitchButton.setBackgroundResource(R.drawable.common_ok_btn_selector_reverse);
            ColorStateList autoStartTextColor = resources.getColorStateList(R.color.common_ok_btn_text_color_reverse);
            whitchButton.setTextColor(autoStartTextColor);
        }
    }

    public void setOnCloseListener(OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setTitleVisible(boolean visible) {
        titlePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setWidth(int width) {
        // Accepts a positive pixel size, MATCH_PARENT or WRAP_CONTENT; anything else, like the
        // Builder's -100, leaves the size as it is. Only the params object changes here, so the
        // new size shows at the next layout pass.
        if (width > 0 || width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            container.getLayoutParams().width = width;
        }
    }

    public void setHeight(int height) {
        if (height > 0 || height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            container.getLayoutParams().height = height;
        }
    }

    public void setDimAmount(float dimAmount) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            //背景变暗程度调整
            lp.dimAmount = dimAmount;
            window.setAttributes(lp);
            // Dimming takes effect only with FLAG_DIM_BEHIND set, so the flag is added on every
            // call.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = gravity;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setWindowAnimations(@StyleRes int windowAnimations) {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(windowAnimations);
        }
    }

    /**
     * 设置contentPanel top margin
     */
    public void setContentTopMargin(int topMargin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentPanel.getLayoutParams();
        // Changes the existing params in place. The cast requires the panel's parent to supply
        // margin layout params.
        layoutParams.topMargin = topMargin;
    }

    /**
     * 设置contentPanel padding
     */
    public void setContentPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        contentPanel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void flattenCard() {
        // The cast requires the layout's container to be a CardView. Shadow, corner radius and
        // background are all removed so the card looks flat.
        CardView cardView = (CardView) container;
        cardView.setCardElevation(0);
        cardView.setPreventCornerOverlap(false);
        cardView.setRadius(0);
        cardView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setPositiveButtonDrawables(@DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        positiveButton.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener dismissListener) {
        // Stored as well as forwarded so that getOnDismissListener can return what was set.
        this.dismissListener = dismissListener;
        super.setOnDismissListener(dismissListener);
    }

    public OnDismissListener getOnDismissListener() {
        return dismissListener;
    }

    public void setButtonEnabled(int whichButton, boolean enabled) {
        // Compares with this class's values 1 and 2. Any other value, including
        // DialogInterface.BUTTON_POSITIVE (-1), changes nothing.
        if (whichButton == BUTTON_POSITIVE) {
            positiveButton.setEnabled(enabled);
        } else if (whichButton == BUTTON_NEGATIVE) {
            negativeButton.setEnabled(enabled);
        }
    }


    /**
     * 加载中的loadingView是否正在显示
     */
    private boolean isLoadingVisible() {
        // Counts as hidden when the layout has no loading view, so the key and touch handlers need
        // no null check.
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示loadingView，显示期间按下事件被拦截。
     */
    public void showLoading(LoadingCancelListener listener) {
        // The listener stays until it is replaced. It fires on every later hideLoading, whether
        // code hid the overlay or Back did.
        loadingCancelListener = listener;
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        if (loadingCancelListener != null) {
            loadingCancelListener.onCancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back while loading only hides the overlay and consumes the key, so the dialog stays
        // open; a second Back gets the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLoadingVisible()) {
            hideLoading();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system sends this broadcast for several reasons, and only the "homekey" reason
            // reaches the listener. TextUtils.equals also handles a missing extra.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (TextUtils.equals(reason, "homekey")) {
                    if (homeKeyListener != null) {
                        homeKeyListener.onHomeKey();
                    }
                }
            }
        }
    };


    private void registerHomeKeyReceiver() {
        IntentFilter homeIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the dialog's context each time the window attaches, and undone on detach.
        getContext().registerReceiver(homeKeyReceiver, homeIntentFilter);
    }

    private void unregisterHomeKeyReceiver() {
        // Unregistering a receiver that is not registered throws, so the error is logged instead
        // and detach still completes.
        try {
            getContext().unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            DxLog.warnLog(TAG, "unregisterHomeKeyReceiver error:" + e.getMessage());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerHomeKeyReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterHomeKeyReceiver();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // While the overlay is up, a touch-down is consumed here and never reaches Dialog's
        // outside-touch handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isLoadingVisible()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * When null, Home presses are ignored.
     */
    private HomeKeyListener homeKeyListener;

    public void setHomeKeyListener(HomeKeyListener l) {
        homeKeyListener = l;
    }

    /**
     * CommonDialog的建造器
     */
    public static class Builder {
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private View customView;
        private boolean closeButtonVisible;
        private boolean cancelable;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private int width;
        private int height;
        private float dimAmount;
        private DialogInterface.OnDismissListener dismissListener;
        private int buttonStyle;
        private int gravity;
        private Context context;
        private int windowAnimations;
        private boolean flattenCard;
        private int messageGravity;
        private float lineSpacingMultiplier;
        private float lineSpacingExtra;
        private float textSize;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnKeyListener keyListener;
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;

        public Builder(Context context) {
            this.context = context;
            closeButtonVisible = false;
            cancelable = false;
            // -100 marks width and height as unset: it is not positive, not MATCH_PARENT (-1) and
            // not WRAP_CONTENT (-2), so create skips both.
            width = -100;
            height = -100;
            // -1 marks these as unset. create applies each one only when it is greater than 0, so
            // 0 also counts as unset.
            dimAmount = -1;
            gravity = -1;
            windowAnimations = -1;
            paddingLeft = 0;
            paddingTop = 0;
            paddingRight = 0;
            paddingBottom = 0;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // getText returns a CharSequence, so the cast expects a plain string resource here and
            // in the other resource-id setters.
            this.message = (String) this.context.getText(message);
            return this;
        }

        public Builder setTitle2(int title) {
            this.title = (String) this.context.getText(title);
            return this;
        }

        public Builder setTitle3(String title) {
            this.title = (String) title;
            return this;
        }

        public Builder setCustomView(View layoutResId) {
            customView = layoutResId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) this.context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) this.context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setButtonStyle(int buttonStyle) {
            this.buttonStyle = buttonStyle;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public Builder setCloseButtonVisible(boolean visibility) {
            this.closeButtonVisible = visibility;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setWindowAnimations(@StyleRes int windowAnimations) {
            this.windowAnimations = windowAnimations;
            return this;
        }

        public Builder setFlattenCard(boolean flatten) {
            this.flattenCard = flatten;
            return this;
        }

        public Builder setMessageGravity(int messageGravity) {
            this.messageGravity = messageGravity;
            return this;
        }

        public Builder setLineSpacing(float lineSpacingMultiplier, float lineSpacingExtra) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            this.lineSpacingExtra = lineSpacingExtra;
            return this;
        }

        public Builder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
            return this;
        }

        public CommonDialog create() {
            return this.create(this.context);
        }

        public CommonDialog create(Context context) {
            CommonDialog dialog = new CommonDialog(context);
            // Each text part is applied only when it was set; otherwise the layout's defaults
            // stay.
            if (message != null) {
                dialog.setMessage(message);
            }
            if (title != null) {
                dialog.setTitleText(title);
            }
            if (positiveText != null) {
                dialog.setPositiveButton(positiveText, this.positiveListener);
            }
            if (negativeText != null) {
                dialog.setNegativeButton(negativeText, this.negativeListener);
            }
            if (customView != null) {
                dialog.setCustomContent(customView);
            }
            // Always called; with the default buttonStyle of 0, no button is restyled.
            dialog.applyButtonStyle(buttonStyle);
            dialog.setCloseButtonVisible(closeButtonVisible);
            // A cancelable dialog can also be cancelled by an outside touch, which undoes the
            // constructor's default. A non-cancelable dialog keeps both off.
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            // Repeats the check that setWidth makes itself, so the unset -100 never reaches it.
            if (width > 0 || width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                dialog.setWidth(width);
            }
            if (height > 0 || height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                dialog.setHeight(height);
            }
            // Repeats setDimAmount's steps. A dimAmount of 0 counts as unset, so this path can't
            // request an undimmed background.
            if (dimAmount > 0) {
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    //背景变暗程度调整
                    lp.dimAmount = dimAmount;
                    window.setAttributes(lp);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
            // Gravity is applied only when positive, e.g. Gravity.BOTTOM (80); Gravity.NO_GRAVITY
            // (0) is skipped.
            if (gravity > 0) {
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.gravity = gravity;
                    window.setAttributes(lp);
                }
            }
            if (windowAnimations > 0) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setWindowAnimations(windowAnimations);
                }
            }
            if (flattenCard) {
                dialog.flattenCard();
            }
            // Padding is set only when some side is positive; otherwise the layout's own padding
            // stays.
            if (paddingLeft > 0 || paddingTop > 0 || paddingRight > 0 || paddingBottom > 0) {
                dialog.setContentPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
            if (messageGravity > 0) {
                dialog.setMessageGravity(messageGravity);
            }
            // Both values must be positive, so a multiplier of 1.5 with an extra of 0 is skipped.
            if (lineSpacingMultiplier > 0 && lineSpacingExtra > 0) {
                dialog.setMessageLineSpacing(lineSpacingMultiplier, lineSpacingExtra);
            }
            // The size is in sp, as setMessageTextSize takes it.
            if (textSize > 0) {
                dialog.setMessageTextSize(textSize);
            }
            return dialog;
        }

        public CommonDialog show2() {
            CommonDialog dialog = create();
            // Returns the dialog whether or not it appeared, so the caller can still dismiss it
            // later.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
            return dialog;
        }
    }

    public interface HomeKeyListener {
        void onHomeKey();
    }

    public interface LoadingCancelListener {
        void onCancel();
    }

}
