package app.util;

import android.support.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

/**
 * Store some flags, just support "addFlags" feature
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FlagStore {

    /**
     * Maps each key to the OR of all flags added for it; a missing key counts as 0.
     */
    private Map<String, Integer> flags;

    public FlagStore() {
        flags = new HashMap<String, Integer>();
    }

    /**
     * Add new flags to the store. After add, get new value of flags by {@code flags.get(key)}
     *
     *
     * @param key the key is an unique string of target
     * @param addedFlags new flags you want to add for target
     * @return {@code true} if desired flags aren't exists in value of flags before add
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean addFlags(String key, int addedFlags) {
        Integer previousFlags = flags.get(key);
        if (previousFlags == null) {
            previousFlags = 0;
        }
        // Reports false if any added bit was already set, even when others are new. For example,
        // stored 0b01 plus 0b11 gives false and stores 0b11.
        boolean found = (previousFlags & addedFlags) != 0;
        flags.put(key, previousFlags | addedFlags);
        return !found;
    }

}
