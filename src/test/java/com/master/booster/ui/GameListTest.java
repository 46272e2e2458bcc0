/*
 * Tests, under Robolectric, how games are found among installed apps at start, listed on the tools
 * tab, added and removed on the add-game screen, kept over a process restart and launched when
 * tapped. install puts fake packages into the shadow PackageManager, and await drives the main
 * looper while background threads finish. stored and the list helpers read the GameRepository
 * LiveData value and the rows on screen. newProcess clears the repository singleton before each
 * test and in the middle of the first one, so the next getInstance builds it again from what it
 * had stored.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.util.AppInfo;
import app.util.GameItem;
import app.util.GameRepository;

@RunWith(RobolectricTestRunner.class)
public class GameListTest {

    /**
     * Flags 0 make a user app; startUpPutsInstalledUserGamesInTheStore passes FLAG_SYSTEM to show
     * such an app is not stored. The label comes from nonLocalizedLabel, which is what the screens
     * are matched on.
     */
    static void install(String pkg, String label, int flags) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.flags = flags;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** Background work runs on real threads: idle the main looper until done, for 5 s at most. */
    static void await(Callable<Boolean> done) throws Exception {
        // 500 rounds of idling plus a 10 ms sleep give real threads about 5 s; the final assert
        // reports a condition that never became true.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    static GameItem stored(String pkg) {
        // The value is null until the repository has set one, and then no game counts as stored.
        List<GameItem> games = GameRepository.getInstance().getGames().getValue();
        if (games == null) return null;
        for (GameItem g : games) {
            if (g.packageName.equals(pkg)) return g;
        }
        return null;
    }

    /** The add button of the row showing this title, or null. */
    static TextView addButton(RecyclerView list, String title) {
        // Only rows the RecyclerView has laid out as children are searched, so a title not laid
        // out returns null too.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.game_tv_name);
            if (title.contentEquals(name.getText())) return list.getChildAt(i).findViewById(R.id.game_tv_add);
        }
        return null;
    }

    /** As in a new process, GameRepository is made again from what it stored. */
    @Before
    public void newProcess() throws Exception {
        // The static instance field is set to null by reflection, so the next getInstance makes a
        // new repository.
        Field instance = GameRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The titles the tools tab lists. */
    static List<String> toolsGames(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.tools_rv_games);
        List<String> titles = new ArrayList<>();
        // Titles in on-screen order, so the equals checks below also check the order.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.game_boost_tv_name)).getText().toString());
        }
        return titles;
    }

    @Test
    public void toolsTabListsTheUsersGamesKeepsThemOverARestartAndStartsATappedOne() throws Exception {
        install("com.king.candycrushsaga", "Candy", 0);
        install("com.mojang.minecraftpe", "Blocks", 0);
        install("com.example.racer", "Racer", 0);
        // Only the first game gets a launcher activity, the one its row must start when tapped at
        // the end.
        ComponentName candy = new ComponentName("com.king.candycrushsaga", "com.king.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(candy);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(candy, launcher);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Racer is installed too but not listed, so detection takes only two of the three as
        // games.
        await(() -> toolsGames(main).equals(Arrays.asList("Candy", "Blocks")));

        AddGameActivity screen = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.add_game_rv_games);
        await(() -> addButton(list, "Racer") != null);
        // An added game is appended after the detected ones.
        addButton(list, "Racer").performClick();
        await(() -> toolsGames(main).equals(Arrays.asList("Candy", "Blocks", "Racer")));
        // Blocks was added by detection, so its button now removes it.
        addButton(list, "Blocks").performClick();
        await(() -> toolsGames(main).equals(Arrays.asList("Candy", "Racer")));

        newProcess();
        // Records every value the new repository posts, from the first one on.
        List<Object> posted = new ArrayList<>();
        GameRepository.getInstance().getGames().observeForever(posted::add);
        // Idling delivers whatever the observer is due before MainActivity starts.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the stored list, then the one after the start's detection
        await(() -> posted.size() == 2);
        AddGameActivity screenAgain = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        RecyclerView listAgain = screenAgain.findViewById(R.id.add_game_rv_games);
        String add = screen.getString(R.string.common_add);
        await(() -> addButton(listAgain, "Blocks") != null);
        // Blocks still shows the add label, so the user's removal outlived the restart's
        // detection, which had taken it as a game.
        assertEquals(add, addButton(listAgain, "Blocks").getText().toString());
        assertEquals(Arrays.asList("Candy", "Racer"), toolsGames(again));

        ((RecyclerView) again.findViewById(R.id.tools_rv_games)).getChildAt(0).performClick();
        // The tap on the first row, Candy, started the launcher activity registered above.
        assertEquals(candy, shadowOf(again).getNextStartedActivity().getComponent());
    }

    @Test
    public void startUpPutsInstalledUserGamesInTheStore() throws Exception {
        install("com.king.candycrushsaga", "Candy", 0);
        install("com.example.notes", "Notes", 0);
        // A system app is left out even though it is installed.
        install("com.supercell.clashofclans", "Clash", ApplicationInfo.FLAG_SYSTEM);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Detection runs on a background thread started with MainActivity, hence the wait.
        await(() -> stored("com.king.candycrushsaga") != null);
        assertTrue(stored("com.king.candycrushsaga").added);
        assertNull(stored("com.example.notes"));
        assertNull(stored("com.supercell.clashofclans"));
    }

    @Test
    public void addGameScreenListsUserAppsAndAddsOne() throws Exception {
        install("com.mojang.minecraftpe", "Blocks", 0);
        install("com.example.racer", "Racer", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_game_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddGameActivity.class.getName(), next.getComponent().getClassName());
        AddGameActivity screen = Robolectric.buildActivity(AddGameActivity.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.add_game_rv_games);
        String add = screen.getString(R.string.common_add);
        String cancel = screen.getString(R.string.cancel);
        // The detected game shows as added, the other user app as not added.
        await(() -> addButton(list, "Racer") != null && cancel.contentEquals(addButton(list, "Blocks").getText()));
        assertEquals(add, addButton(list, "Racer").getText().toString());

        addButton(list, "Racer").performClick();
        // The button flips to cancel once the add is done, and the repository then holds Racer as
        // added.
        await(() -> cancel.contentEquals(addButton(list, "Racer").getText()));
        assertTrue(stored("com.example.racer").added);
    }

    @Test
    public void detectionAtALaterStartKeepsTheUsersChoices() throws Exception {
        GameRepository store = GameRepository.getInstance();
        // Stored choices before detection: Battle turned off, Puzzle added by hand.
        store.addGame(new GameItem("com.tencent.ig", "Battle", false));
        store.addGame(new GameItem("com.example.puzzle", "Puzzle", true));
        AppInfo battle = new AppInfo();
        battle.packageName = "com.tencent.ig";
        AppInfo runner = new AppInfo();
        runner.packageName = "com.kiloo.subwaysurf";
        // Detection now reports Battle and a third, new game.
        store.setGameList(Arrays.asList(battle, runner));
        // Idling lets any update queued on the main looper land before stored reads the value.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored("com.tencent.ig").added);
        assertTrue(stored("com.example.puzzle").added);
        // Battle stays off despite being detected, Puzzle stays though not detected, and the newly
        // found game is added.
        assertTrue(stored("com.kiloo.subwaysurf").added);
    }
}
