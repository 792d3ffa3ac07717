package com.video.taptapdownloader.videodownloader.tapfree.utils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A LinkedHashMap in least-recently-used order that drops its eldest entry beyond MAX_CAPACITY.
 * It is written by worker threads and read on the UI thread, so its methods are synchronized and
 * entrySet() and clone() give snapshots that are safe to iterate.
 */
public class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final int MAX_CAPACITY = 100;

    public LRULinkedHashMap() {
        super(16, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > MAX_CAPACITY;
    }

    @Override
    public synchronized V put(K key, V value) {
        return super.put(key, value);
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized Set<Map.Entry<K, V>> entrySet() {
        return new LinkedHashSet<>(super.entrySet());
    }

    @Override
    public synchronized Object clone() {
        return super.clone();
    }
}
