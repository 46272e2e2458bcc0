package app.util;

import android.arch.lifecycle.Observer;

/** An observer of any list value; raw, so it fits LiveData of any list type. */
public interface ListObserver extends Observer {
}
