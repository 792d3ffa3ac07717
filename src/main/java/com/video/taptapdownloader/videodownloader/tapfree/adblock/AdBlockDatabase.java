/*
 * Room database base class whose only data access is adFilterDao.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adblock;

import androidx.room.RoomDatabase;

public abstract class AdBlockDatabase extends RoomDatabase {
    public abstract AdFilterDao adFilterDao();
}
