/*
 * Declares the three table operations on stored ad filters: inserting a batch that aborts on any
 * conflicting row, deleting every row, and loading all rows.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adblock;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AdFilterDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertAll(List<AdFilter> filters);

    @Query("DELETE FROM adfilter")
    void deleteAll();

    @Query("SELECT * FROM adfilter")
    List<AdFilter> getAll();
}
