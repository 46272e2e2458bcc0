/*
 * Shows the profile tab: it inflates a fixed layout and, once the view exists, registers itself as
 * the click listener of each menu row. onClick maps the clicked row's id to the screen it starts,
 * and the user-experience row goes through openUserPlan. The fragment keeps no state of its own.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.ui.AboutActivity;
import com.master.booster.ui.MenuActivity;
import com.master.booster.ui.MyDeviceStatusActivity;
import com.master.booster.ui.UserPlanActivity;
import com.master.booster.ui.debug.DebugActivity;

public class MeFragment extends Fragment implements View.OnClickListener {

    public MeFragment() {}

    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_me, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are set here because the rows exist only after onCreateView has returned the
        // inflated layout.
        view.findViewById(R.id.deviceStatusLayout).setOnClickListener(this);
        view.findViewById(R.id.settingsLayout).setOnClickListener(this);
        view.findViewById(R.id.userExperienceLayout).setOnClickListener(this);
        view.findViewById(R.id.aboutLayout).setOnClickListener(this);

        // The debug row keeps its listener but is hidden, so its click case runs only if something
        // makes the row visible.
        View debugLayout = view.findViewById(R.id.debugLayout);
        debugLayout.setOnClickListener(this);
        debugLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = null;
        switch (arg0.getId()) {
            case R.id.deviceStatusLayout:
                intent = new Intent(getContext(), MyDeviceStatusActivity.class);
                startActivity(intent);
                break;
            case R.id.settingsLayout:
                intent = new Intent(getContext(), MenuActivity.class);
                startActivity(intent);
                break;
            case R.id.userExperienceLayout:
                openUserPlan();
                break;
            case R.id.aboutLayout:
                intent = new Intent(getContext(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.debugLayout:
                intent = new Intent(getActivity(), DebugActivity.class);
                startActivity(intent);
                break;
        }

    }

    private void openUserPlan() {
        startActivity(new Intent(getActivity(), UserPlanActivity.class));
    }
}
