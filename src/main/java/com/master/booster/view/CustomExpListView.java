/*
 * Measures an expandable list against loose caps instead of the parent's constraints, so its
 * height grows to hold all its rows.
 */
package com.master.booster.view;

import android.content.Context;
import android.widget.ExpandableListView;

import app.util.DisplayUtils;

/**
 * 以最大高度测量的ExpandableListView，使其完整展开全部内容
 */
public class CustomExpListView extends ExpandableListView{
    private Context context;
    public CustomExpListView(Context context) {
        super(context);
        this.context=context;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width up to the screen width, height up to 20000px.
        super.onMeasure(MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidthPx(context), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(20000, MeasureSpec.AT_MOST));
    }
}
