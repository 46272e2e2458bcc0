/*
 * Shows a list of items in CommonDialog's content area, with one inflated row per item in a
 * vertical LinearLayout. The items and the row layout are set beforehand, and each show turns them
 * into rows, with subclasses filling each row in bindItem. A row click is handled later through
 * TaskExecutor. It is reported, and the dialog dismissed, only if the window is still attached by
 * then.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.List;

public abstract class ListDialog<T> extends CommonDialog {
    private static final String TAG = "sld";

    private int layoutResId;
    private List<T> items;
    /**
     * True by default, so a row click closes the dialog after the listener runs.
     */
    private boolean dismissOnItemClick = true;
    private final ViewGroup.LayoutParams itemLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private LinearLayout listContainer;
    private OnItemClickListener<T> itemClickListener;
    private int maxHeight;
    /**
     * Set on attach and cleared on detach, and read by the delayed click handlers.
     */
    private boolean attached = false;

    public ListDialog(Context context) {
        super(context);
        listContainer = new LinearLayout(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        setCustomContent(listContainer);
        setCloseButtonVisible(true);
        setCanceledOnTouchOutside(true);
    }

    protected abstract void bindItem(View view, T item);

    public void setDismissOnItemClick(boolean d) {
        dismissOnItemClick = d;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /**
     * 设置条目的layout资源
     */
    public void setItemLayout(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * 设置数据参数
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setSelection(int position) {
        // Works by child index, so it has effect only after show has built the rows. A position
        // out of range clears every selection.
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            listContainer.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * 设置列表滚动区域的高度
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    private void inflateItems() {
        // Rows are rebuilt on every show, so changes to the items or the layout made before a show
        // take effect then.
        listContainer.removeAllViews();
        if (items != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < items.size(); i++) {
                View view = inflater.inflate(layoutResId, null);
                // The row's id doubles as its index, and the click handler uses it to find the
                // item; for example, the third row has id 2.
                view.setId(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        TaskExecutor.postUiDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    if (itemClickListener != null) {
                                        // The item is read from the list at click time, so
                                        // replacing the items after show changes what a click
                                        // reports.
                                        itemClickListener.onItemClick(v, v.getId(), items.get(v.getId()));
                                    }
                                    if (dismissOnItemClick) {
                                        dismiss();
                                    }
                                } else {
                                    DxLog.warnLog(TAG, "SettingsListDialog has been detached from window");
                                }
                            }
                        }, 250);
                    }
                });
                listContainer.addView(view, itemLayoutParams);
                bindItem(view, items.get(i));
            }
            // Caps the height of the scroll area, then resets the content padding to
            // dialog_padding on the left, right and bottom, with no top padding.
            if (maxHeight > 0) {
                scrollView.getLayoutParams().height = maxHeight;
                int padding = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_padding);
                setContentPadding(padding, 0, padding, padding);
            }
        }
    }

    @Override
    public void show() {
        inflateItems();
        super.show();
    }

    @Override
    public void onAttachedToWindow() {
        // Set before super, so delayed clicks see the dialog as attached from this point on.
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

}
