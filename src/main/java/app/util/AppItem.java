/*
 * Plain row model for an app list: bindFrom copies the package name, label and icon out of an
 * AppEntry, and LabelComparator sorts items by label.
 */
package app.util;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;

public class AppItem implements Serializable {

    public String packageName = null;
    public String label = null;
    public Drawable icon = null;
    public boolean checked = false;

    public void bindFrom(final AppEntry entry) {
        this.packageName = entry.packageName;
        this.label = entry.getLabel();
        this.icon = entry.getIcon();
    }

    @Override
    public String toString() {
        return "ItemViewRes{" +
                "pkgName='" + packageName + '\'' +
                ", label='" + label + '\'' +
                ", hsIcon=" + (icon != null) +
                ", isChecked=" + checked +
                '}';
    }

    /**
     * A raw Comparator that casts both arguments to AppItem; Collator orders labels by the default
     * locale's rules rather than by character code.
     */
    public static class LabelComparator implements Comparator {
        private Collator collator = Collator.getInstance();

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareLabels((AppItem) lhs, (AppItem) rhs);
        }

        public int compareLabels(AppItem item1, AppItem item2) {
            return collator.compare(item1.label, item2.label);
        }
    }
}
