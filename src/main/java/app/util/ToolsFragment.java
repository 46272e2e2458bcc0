/*
 * The Tools screen fragment: five buttons open their activities through one shared click handler,
 * and a four-column grid shows the games marked as added. The grid is fed by the list of the
 * activity-scoped GameViewModel, observed with the view's lifecycle, so updates stop when the view
 * is destroyed and resume for a new one. Tapping a game launches it through its package's launch
 * intent.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.ui.AddGameActivity;
import com.master.booster.ui.BatterySaverActivity;
import com.master.booster.ui.NotificationManagerActivity;
import com.master.booster.ui.PhoneBoostActivity;
import com.master.booster.ui.WhiteListActivity;
import com.master.booster.ui.viewmodel.GameViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Tools tab: the entries of ToolsActivity plus the game list and the boost whitelist.
 */
public class ToolsFragment extends Fragment implements View.OnClickListener {

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every button shares this fragment as its listener, and onClick tells them apart by view
        // id.
        view.findViewById(R.id.game_boost_btn).setOnClickListener(this);
        view.findViewById(R.id.battery_btn).setOnClickListener(this);
        view.findViewById(R.id.notification_btn).setOnClickListener(this);
        view.findViewById(R.id.add_game_btn).setOnClickListener(this);
        view.findViewById(R.id.whitelist_btn).setOnClickListener(this);

        RecyclerView gamesView = view.findViewById(R.id.tools_rv_games);
        // Four columns, so the added games wrap into rows of four.
        gamesView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The adapter is final so the click listener and the list observer below can both reach
        // it.
        final GameBoostAdapter adapter = new GameBoostAdapter();
        gamesView.setAdapter(adapter);
        adapter.setListener(new GameBoostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GameItem gameItem, int position) {
                // A package with no launcher entry gives a null intent, and the tap is then
                // ignored.
                Intent launch = getContext().getPackageManager().getLaunchIntentForPackage(gameItem.packageName);
                if (launch != null) {
                    startActivity(launch);
                }
            }
        });
        // The games the user has, from the same list AddGameActivity shows and changes.
        ViewModelHelper.of(getActivity()).get(GameViewModel.class).getGameList()
                .observe(getViewLifecycleOwner(), new ListObserver() {
                    @Override
                    public void onChanged(@Nullable Object list) {
                        // The raw observer receives an Object, which is cast to a list of
                        // GameItem. Only entries flagged added pass, in list order, so the grid
                        // gets a filtered copy rather than the whole list. An empty result clears
                        // the grid.
                        List<GameItem> added = new ArrayList<>();
                        for (GameItem game : (List<GameItem>) list) {
                            if (game.added) {
                                added.add(game);
                            }
                        }
                        // This runs on every change to the game list, so additions made in
                        // AddGameActivity show here when the list is updated.
                        adapter.setItems(added);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Each of the five ids wired in onViewCreated has a case, and any other view id does
        // nothing.
        switch (view.getId()) {
            case R.id.game_boost_btn:
                startActivity(new Intent(getContext(), PhoneBoostActivity.class));
                break;
            case R.id.battery_btn:
                startActivity(new Intent(getContext(), BatterySaverActivity.class));
                break;
            case R.id.notification_btn:
                startActivity(new Intent(getContext(), NotificationManagerActivity.class));
                break;
            case R.id.add_game_btn:
                startActivity(new Intent(getContext(), AddGameActivity.class));
                break;
            case R.id.whitelist_btn:
                startActivity(new Intent(getContext(), WhiteListActivity.class));
                break;
        }
    }
}
