/*
 * Holds a row label and its click handler.
 */
package app.util;

import android.view.View;

public class ListItemHolder {

    public String label;
    public View.OnClickListener listener;

}
