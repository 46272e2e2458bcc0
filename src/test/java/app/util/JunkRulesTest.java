/*
 * Checks how scanned junk is kept and totalled. TrashData stores findings by type, the cache,
 * memory and system groups are built from one map of findings, and the adapter sums only the
 * ticked items. Each finding is a ScanResult2 made by junk(), which ticks it or not as its
 * default.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JunkRulesTest {
    private static ScanResult2 junk(TrashType type, String pkg, long size, boolean byDefault) {
        ScanResult2 j = new ScanResult2();
        j.type = type;
        j.packageName = pkg;
        j.size = size;
        j.title = pkg;
        // The current and default ticks start equal, so applySelection has a default to return to.
        j.selected = j.defaultSelected = byDefault;
        return j;
    }

    @Test
    public void trashDataKeepsRealSizesAndResetsTicksToTheirDefaults() {
        TrashData data = new TrashData();
        ScanResult2 a = junk(TrashType.APP_TRASH_FILE, "a", 300, true), b = junk(TrashType.APP_TRASH_FILE, "b", 700, false);
        data.addTrash(a.type, a);
        data.addTrash(b.type, b);
        data.addTrash(TrashType.APP_CACHE, junk(TrashType.APP_CACHE, "c", 0, true));  // nothing to clean
        // Only a and b count, 300 + 700 = 1000. The zero-size cache entry is not stored, so its
        // type has no list at all.
        assertEquals(1000, data.getTotalSize());
        assertEquals(1000, data.getSizeByType(TrashType.APP_TRASH_FILE));
        assertNull(data.getTrashes(TrashType.APP_CACHE));

        // Both ticks are flipped away from their defaults; applySelection puts each back, a to
        // ticked and b to unticked.
        a.selected = false;
        b.selected = true;
        assertTrue(data.hasUnselected());
        data.applySelection();
        assertTrue(a.selected);
        assertFalse(b.selected);
        assertFalse(data.hasUnselected());
        assertTrue(data.removeTrash(b));
        assertEquals(Collections.singletonList(a), data.getTrashes(TrashType.APP_TRASH_FILE));
    }

    @Test
    public void groupsHoldOneRowPerAppAndTheTotalFollowsTheTicks() {
        ScanResult2 a1 = junk(TrashType.APP_TRASH_FILE, "com.a", 200, true), a2 = junk(TrashType.APP_TRASH_FILE, "com.a", 100, true);
        ScanResult2 b = junk(TrashType.APP_TRASH_FILE, "com.b", 500, true), mem = junk(TrashType.APP_MEM, "com.c", 4000, false);
        Map<TrashType, List<ApkInfo>> found = new HashMap<>();
        // Findings are given out of order. The cache group lists com.b (500) before com.a (300),
        // and within com.a the 200 folder comes before the 100 one.
        found.put(TrashType.APP_TRASH_FILE, Arrays.<ApkInfo>asList(a2, b, a1));
        found.put(TrashType.APP_MEM, Collections.<ApkInfo>singletonList(mem));
        CacheTrashGroup cache = new CacheTrashGroup();
        MemoryTrashGroup memory = new MemoryTrashGroup();
        SystemCacheTrashGroup system = new SystemCacheTrashGroup();
        for (TrashGroup g : Arrays.asList(cache, memory, system)) g.populate(found);
        // No system-cache findings were given, so that group has no size.
        assertFalse(system.hasSize());
        assertEquals(800, cache.getSize());
        assertEquals(2, cache.getChildren().size());  // com.b, then com.a's two folders
        TrashGroup appA = (TrashGroup) cache.getChildren().get(1);
        assertEquals(300, appA.getSize());
        assertEquals(a1, ((BaseTrashItem) appA.getChildren().get(0)).junkInfo);

        JunkAdapter adapter = new JunkAdapter(RuntimeEnvironment.getApplication(), Arrays.<TrashGroup>asList(memory, cache),
                null, new HashMap<Integer, Boolean>(), true, new ArrayList<Long>(), new boolean[2][4], null);
        // The memory item starts unticked, so only the cache group's 800 counts.
        assertEquals(800, adapter.getTotalSize());
        // Unticking the 200 item leaves 800 - 200 = 600, and ticking the 4000 memory item then
        // gives 4600.
        appA.getChildren().get(0).setSelected(false, true);
        assertTrue(cache.isExpandable() && !cache.isSelected());  // partly ticked
        assertEquals(600, adapter.getTotalSize());
        memory.getChildren().get(0).setSelected(true, true);
        assertEquals(4600, adapter.getTotalSize());
        // The ticked items in group order: memory first, then com.b, then the remaining com.a
        // folder.
        assertEquals(Arrays.<ApkInfo>asList(mem, b, a2), adapter.getAllChildItems());
    }
}
