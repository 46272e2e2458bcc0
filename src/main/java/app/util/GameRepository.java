package app.util;

import android.arch.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * The one game list: the games detected at start-up and those the user adds or removes.
 */
public class GameRepository {
    private static GameRepository instance;

    private final ObservableLiveData<List<GameItem>> games = new ObservableLiveData<>();

    private List<GameItem> current = new ArrayList<>();

    private GameRepository() {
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
     * start of MainActivity in the same process does not undo the user's adds and removals.
     */
    public synchronized void setGameList(List<AppInfo> apps) {
        current = new ArrayList<>(current);
        detected:
        for (AppInfo app : apps) {
            for (GameItem game : current) {
                if (game.packageName.equals(app.packageName)) {
                    continue detected;
                }
            }
            current.add(new GameItem(app.packageName, app.appName, true));
        }
        games.postValue(current);
    }

    /** Replaces the entry of the same package, or appends it. */
    public synchronized void addGame(GameItem item) {
        current = new ArrayList<>(current);
        for (int i = 0; i < current.size(); i++) {
            if (current.get(i).packageName.equals(item.packageName)) {
                current.set(i, item);
                games.postValue(current);
                return;
            }
        }
        current.add(item);
        games.postValue(current);
    }
}
