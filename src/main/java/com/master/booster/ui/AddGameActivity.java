/*
 * Screen for choosing which installed apps count as games. It observes the game list in
 * GameViewModel; each change is merged on a background thread into a list built once from the
 * user's installed apps, then handed to the adapter on the UI thread. Toggling a row passes that
 * item to viewModel.addGame. The games field is the state shared by the worker task and the
 * adapter.
 */
package com.master.booster.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.ui.viewmodel.GameViewModel;

import app.util.AppInfo;
import app.util.BaseActivity;
import app.util.DxLog;
import app.util.GameListAdapter;
import app.util.GameItem;
import app.util.ListObserver;
import app.util.PackageUtils;
import app.util.TaskExecutor;
import app.util.ViewModelHelper;

import java.util.ArrayList;
import java.util.List;

public class AddGameActivity extends BaseActivity {

    private static final String TAG = "AddGameActivity";

    private ImageView backButton;

    private TextView titleView;

    private ProgressBar loadingBar;

    private RecyclerView gamesRecyclerView;

    private GameListAdapter adapter;

    private GameViewModel viewModel;

    /**
     * Built from the installed user apps on the first update and reused afterwards; entries are
     * only updated in place, so rows missing from the observed list keep their last added flag.
     */
    private List<GameItem> games = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor2(getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_add_game);

        setStatusBarColor2(getResources().getColor(R.color.colorWhite));

        initViews();

        // Runs after initViews because the observer's UI callback uses loadingBar and adapter, and
        // the toggle listener needs viewModel to be assigned here.
        observeViewModel();
    }

    private void initViews() {
        gamesRecyclerView = findViewById(R.id.add_game_rv_games);
        gamesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GameListAdapter();
        gamesRecyclerView.setAdapter(adapter);
        adapter.setListener(new GameListAdapter.OnItemToggleListener() {
            @Override
            public void onItemToggle(GameItem item) {
                DxLog.warnLog(TAG, "onAddChange: ");
                viewModel.addGame(item);
            }
        });

        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.common_tv_title);
        titleView.setText(R.string.game_booster_add_game);

        loadingBar = findViewById(R.id.add_game_pb_loading);
    }

    private void observeViewModel() {
        viewModel = ViewModelHelper.of(this).get(GameViewModel.class);
        viewModel.getGameList().observe(this, new ListObserver() {
            @Override
            public void onChanged(@Nullable final Object list) {
                updateGames((List<GameItem>) list);
            }

            public void updateGames(@Nullable final List<GameItem> list) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only an empty list is filled, so installed apps are read once; if the
                        // user app list comes back empty, this scan repeats on the next change.
                        if (games.isEmpty()) {
                            List<AppInfo> apps = PackageUtils.getUserAppList();
                            for (AppInfo app : apps) {
                                games.add(
                                        new GameItem(
                                                app.packageName,
                                                app.appName,
                                                false));
                            }
                        }
                        // Copies each observed item's added flag onto the installed app with the
                        // same package name; for example, an observed entry for package P with
                        // added true marks P's row as added, observed packages that are not
                        // installed are ignored, and break stops at the first match.
                        for (GameItem listGame : list) {
                            DxLog.warnLog(TAG, "onChanged: " + listGame);
                            for (GameItem game : games) {
                                if (listGame.packageName.equals(game.packageName)) {
                                    game.added = listGame.added;
                                    break;
                                }
                            }
                        }
                        // The progress bar and adapter are touched only on the UI thread, after
                        // the merge has finished.
                        TaskExecutor.postUi(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(View.GONE);
                                adapter.setItems(games);
                            }
                        });
                    }
                });
            }
        });
    }
}
