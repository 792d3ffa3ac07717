package com.video.taptapdownloader.videodownloader.tapfree.entity.greendao;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A visited page (table HISTORY_ENEITY); time is when it was last visited, in ms. itemType is
 * not stored: 0 (the default) is a date header row in the history list, 1 an entry row.
 */
@Entity
public class HistoryEneity implements MultiItemEntity {
    @Id(autoincrement = true)
    private Long id;
    private String title;
    private String url;
    private long time;
    @Transient
    private int itemType;

    public HistoryEneity(Long id, String title, String url, long time) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.time = time;
    }

    public HistoryEneity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
