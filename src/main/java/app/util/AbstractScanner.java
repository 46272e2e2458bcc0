/*
 * Abstract TrashScanner2 subclass that only passes its context and handler to super.
 */
package app.util;

import android.content.Context;

public abstract class AbstractScanner extends TrashScanner2 {


    public AbstractScanner(Context context, TrashHandler handler) {
        super(context, handler);
    }
}
