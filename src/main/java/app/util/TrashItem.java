/*
 * Contract for every trash list row: title, size and its text, selection, icon, expandability, and
 * ordering through Comparable.
 */
package app.util;

import android.graphics.drawable.Drawable;

public interface TrashItem extends Comparable<TrashItem> {

    String getTitle();

    String getSizeText();

    long getSize();

    long getSelectedSize();

    boolean isSelected();

    void setSelected(boolean selected, boolean propagate);

    Drawable getIcon();

    boolean isExpandable();
}
