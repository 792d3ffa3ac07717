package com.video.taptapdownloader.videodownloader.tapfree.entity.greendao;

parcelable VideoInfo;
