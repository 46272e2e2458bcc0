/*
 * Wraps two list-view operations. One scrolls to a position with a top offset, animated on API 11
 * and above and instant below. The other reads the scroll listener set on a list through a private
 * AbsListView field, looked up reflectively once in the static initializer. If that lookup fails
 * the field is left null, and getOnScrollListener then returns null.
 */
package app.util;

import android.os.Build;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;

public class ListViewCompat {

    public static void scrollToPositionFromTop(ListView list, int position, int offset) {
        // smoothScrollToPositionFromTop exists only from API 11; older devices jump without
        // animation.
        if (Build.VERSION.SDK_INT >= 11) {
            list.smoothScrollToPositionFromTop(position, offset);
        } else {
            list.setSelectionFromTop(position, offset);
        }
    }

    private static Field scrollListenerField;

    static {
        try {
            // The name is internal to AbsListView, so the lookup can fail on some platform builds.
            scrollListenerField = AbsListView.class.getDeclaredField("mOnScrollListener");
            scrollListenerField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
            scrollListenerField = null;
        }
    }

    /**
     * 注意！此方法依赖于系统AbsListView类中的内部实现
     */
    public static AbsListView.OnScrollListener getOnScrollListener(AbsListView view) {
        if (scrollListenerField != null) {
            try {
                return (AbsListView.OnScrollListener) scrollListenerField.get(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null covers a failed lookup, a failed read, and a list with no listener set.
        return null;
    }

}
