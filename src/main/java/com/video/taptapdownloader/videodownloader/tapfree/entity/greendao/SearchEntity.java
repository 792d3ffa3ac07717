package com.video.taptapdownloader.videodownloader.tapfree.entity.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A search the user typed (table SEARCH_ENTITY). Ids only grow, so a descending Id order is
 * newest first.
 */
@Entity
public class SearchEntity {
    @Id(autoincrement = true)
    private Long id;
    private String title;

    public SearchEntity(Long id, String title) {
        this.id = id;
        this.title = title;
    }

    public SearchEntity() {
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
}
