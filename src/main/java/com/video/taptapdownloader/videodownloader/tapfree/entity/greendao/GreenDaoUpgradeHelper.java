package com.video.taptapdownloader.videodownloader.tapfree.entity.greendao;

import android.content.Context;

/**
 * Open helper for the app's database. The schema has only version 1 (DaoMaster), so there is no
 * upgrade to run yet.
 */
public class GreenDaoUpgradeHelper extends DaoMaster.OpenHelper {

    public GreenDaoUpgradeHelper(Context context, String name) {
        super(context, name);
    }
}
