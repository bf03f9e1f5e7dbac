package org.calnedor.dataloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide in-memory cache of loaded data by key.
 */
public class MemCache {

    private static final Map<String, Object> ENTRIES = new ConcurrentHashMap<>();

    static Object get(String key) {
        return ENTRIES.get(key);
    }

    static void put(String key, Object value) {
        ENTRIES.put(key, value);
    }
}
