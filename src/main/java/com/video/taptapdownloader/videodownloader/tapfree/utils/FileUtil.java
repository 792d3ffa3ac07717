package com.video.taptapdownloader.videodownloader.tapfree.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtil {

    /**
     * The MediaStore video id of the entry with this display name (for example "clip.mp4"), or
     * null when there is none.
     */
    public static String getIdFromDisplayName(ContentResolver resolver, String displayName) {
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DISPLAY_NAME + " = ?", new String[]{displayName}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? String.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * MediaStore values describing the video file, with time (ms) as when it was taken, added and
     * modified. It includes the file's path, so it is for Android 9 and lower.
     */
    public static ContentValues getVideoContentValues(File file, long time) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, dot < 0 ? name : name.substring(0, dot));
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType == null ? "video/mp4" : mimeType);
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.DATE_ADDED, time / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }
}
