package app.util;

import android.arch.lifecycle.ViewModelProvider;
import android.support.v4.app.FragmentActivity;

/**
 * The ViewModelProvider of an activity, whose view models live as long as its store.
 */
public class ViewModelHelper {
    /**
     * The AndroidViewModelFactory can build AndroidViewModel subclasses, because it passes them
     * the Application in their constructor.
     */
    public static ViewModelProvider of(FragmentActivity activity) {
        return new ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()));
    }
}
