package com.video.taptapdownloader.videodownloader.tapfree.utils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A LinkedHashMap in least-recently-used order that drops its eldest entry beyond maxCapacity.
 * It is written by worker threads and read on the UI thread, so its methods are synchronized and
 * entrySet() and clone() give snapshots that are safe to iterate.
 */
public class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final int DEFAULT_MAX_CAPACITY = 100;

    private final int maxCapacity;

    public LRULinkedHashMap() {
        this(DEFAULT_MAX_CAPACITY);
    }

    public LRULinkedHashMap(int maxCapacity) {
        super(16, 0.75f, true);
        this.maxCapacity = maxCapacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxCapacity;
    }

    @Override
    public synchronized V get(Object key) {
        return super.get(key);
    }

    @Override
    public synchronized V put(K key, V value) {
        return super.put(key, value);
    }

    @Override
    public synchronized V remove(Object key) {
        return super.remove(key);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return super.containsKey(key);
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
