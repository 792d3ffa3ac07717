/*
 * Bookmark row for the greenDAO layer: a nullable Long id, a title and a url with plain accessors,
 * which CollEntityDao fills from cursors and binds into statements.
 */
package com.video.taptapdownloader.videodownloader.tapfree.entity.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A bookmark (table COLL_ENTITY).
 */
@Entity
public class CollEntity {
    /**
     * Stays null until the row is inserted; CollEntityDao.updateKeyAfterInsert then writes the new
     * row id back here.
     */
    @Id(autoincrement = true)
    private Long id;
    private String title;
    private String url;

    public CollEntity(Long id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public CollEntity() {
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
}
