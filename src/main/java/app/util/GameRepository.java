package app.util;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.master.booster.BoostApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The one game list: the games detected at start-up and those the user adds or removes. The list is
 * stored on each add or removal, so the user's choices outlive the process.
 */
public class GameRepository {
    private static final String PREFS_NAME = "game_repository";
    private static final String KEY_GAMES = "games";

    private static GameRepository instance;

    private final SharedPreferences prefs = BoostApplication.getContext()
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    private final ObservableLiveData<List<GameItem>> games = new ObservableLiveData<>();

    /**
     * Field initializers run before the constructor body, so the stored list is loaded when it is
     * posted. "[]" gives an empty list on first run.
     */
    private List<GameItem> current = new Gson().fromJson(prefs.getString(KEY_GAMES, "[]"),
            new TypeToken<List<GameItem>>() {
            }.getType());

    private GameRepository() {
        // postValue works from any thread; observers get the value later on the main thread.
        games.postValue(current);
    }

    public static synchronized GameRepository getInstance() {
        if (instance == null) {
            instance = new GameRepository();
        }
        return instance;
    }

    public LiveData<List<GameItem>> getGames() {
        return games;
    }

    /**
     * Detected games count as added; a game already listed keeps the user's choice, so a later
     * start of MainActivity does not undo the user's adds and removals, stored or made in this process.
     */
    public synchronized void setGameList(List<AppInfo> apps) {
        // A new list each time, so a list already posted to observers is never changed in place.
        current = new ArrayList<>(current);
        detected:
        for (AppInfo app : apps) {
            for (GameItem game : current) {
                // A package appearing twice in apps is added once, since its first copy is already
                // in current by then.
                if (game.packageName.equals(app.packageName)) {
                    // A listed package keeps its entry and its added flag as they are.
                    continue detected;
                }
            }
            current.add(new GameItem(app.packageName, app.appName, true));
        }
        // Not saved here; detected games reach storage with the next addGame.
        games.postValue(current);
    }

    /** Replaces the entry of the same package, or appends it. */
    public synchronized void addGame(GameItem item) {
        // Entries are only replaced or appended; a removal is an entry with added false.
        current = new ArrayList<>(current);
        for (int i = 0; i < current.size(); i++) {
            if (current.get(i).packageName.equals(item.packageName)) {
                current.set(i, item);
                save();
                return;
            }
        }
        current.add(item);
        save();
    }

    private void save() {
        // The whole list is written each time, replacing the stored JSON.
        prefs.edit().putString(KEY_GAMES, new Gson().toJson(current)).apply();
        games.postValue(current);
    }
}
