package com.video.taptapdownloader.videodownloader.tapfree.entity.greendao;

import android.graphics.Bitmap;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A browser tab (table TAB_ENTITY). icon (the page's favicon) and bitmap (the tab preview) are
 * kept in memory only. equals and hashCode stay Object's identity, so a tab stays the same
 * LruCache key while its fields change.
 */
@Entity
public class TabEntity {
    @Id(autoincrement = true)
    private Long id;
    private String title;
    private String url;
    @Transient
    private Bitmap icon;
    @Transient
    private Bitmap bitmap;

    public TabEntity(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public TabEntity(Long id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public TabEntity() {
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

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
