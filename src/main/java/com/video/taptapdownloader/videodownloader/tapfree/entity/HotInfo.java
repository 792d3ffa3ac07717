package com.video.taptapdownloader.videodownloader.tapfree.entity;

import java.util.List;

/**
 * Gson model of the hot search words answer ({"data": ["word", ...]}).
 */
public class HotInfo {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
