// Stand-in for the maker's remote-config service. There is no server here: no entry has a remote
// value, so get answers null and the callers' defaults hold; listeners are kept but never told.
package com.remote.config.cloud.manager;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private final SparseArray<List<ConfigListener>> listeners = new SparseArray<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    /** The remote value of entry id as type, or null when there is none (always, here). */
    public Object get(int id, Class<?> type) {
        return null;
    }

    public synchronized void register(int id, ConfigListener listener) {
        List<ConfigListener> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(id, list);
        }
        list.add(listener);
    }
}
