/*
 * Template for fragments: onCreateView asks the subclass for a layout id, inflates it into a root
 * view without attaching it to the container, then passes that root to bindViews. A subclass that
 * returns a menu id other than -1 from getMenuId gets an options menu inflated from it, and
 * beforeInflate is a hook that runs just before inflation.
 */
package app.util;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setHasOptionsMenu has to be requested before the host builds its menu, otherwise
        // onCreateOptionsMenu is not called for this fragment.
        if (getMenuId() != -1) {
            setHasOptionsMenu(true);
        }
        beforeInflate(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(getLayoutId(), container, false);
        bindViews(mRootView);
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getMenuId() != -1) {
            inflater.inflate(getMenuId(), menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected abstract int getLayoutId();

    protected int getMenuId() {
        return -1;
    }

    protected void beforeInflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    protected abstract void bindViews(View view);

    public View findView(int id) {
        // Searches only within the inflated root; a call before onCreateView has run throws a
        // NullPointerException because mRootView is still null.
        return mRootView.findViewById(id);
    }
}
