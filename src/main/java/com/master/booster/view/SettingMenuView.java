/*
 * Pop-up menu overlay that builds three text items from two parallel arrays and tags each item
 * with its numeric id. A click on an item is forwarded to the registered listener as that id. Any
 * item click, and any touch on the overlay itself, hides the whole view with GONE; showing it
 * again is left to the caller.
 */
package com.master.booster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

public class SettingMenuView extends FrameLayout implements View.OnClickListener {

    private Context context;

    private LinearLayout menuArea;

    private OnMenuItemClickListener listener;

    /**
     * Parallel to itemTitles by index; both arrays must keep the same length, since init reads
     * them with one shared counter.
     */
    private int[] itemIds = {1, 2, 3};

    private int[] itemTitles = {R.string.settings_page_title, R.string.smart_locker_title,
            R.string.about_page_title};

    public SettingMenuView(Context context) {
        super(context);
        init(context);
    }

    public SettingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.setting_menu_view, this);
        menuArea = findViewById(R.id.menu_area);

        for (int i = 0; i < itemIds.length; i++) {
            LayoutInflater.from(this.context).inflate(R.layout.setting_menu_item_view, menuArea);
            // Each inflate appends the new item to menuArea, so the last child is the one just
            // added; its text view is looked up inside it.
            View view = menuArea.getChildAt(menuArea.getChildCount() - 1).findViewById(R.id.setting_item_tv);
            TextView tv = (TextView) view;
            tv.setTag(itemIds[i]);
            tv.setOnClickListener(this);
            tv.setText(itemTitles[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was stored from itemIds as an Integer, so unboxing yields 1, 2 or 3, and every
        // id reaches the listener through the single default branch.
        int id = (Integer) v.getTag();
        switch (id) {
            default:
                if (listener != null) listener.onItemClick(id);
                break;
        }
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the overlay outside the items and treats it as a
        // dismiss.
        setVisibility(GONE);
        return true;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(int itemId);
    }
}
