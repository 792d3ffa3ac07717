/*
 * Converts lists of strings to JSON text and back with one shared Gson instance, so Room can store
 * each list field of a filter in a single text column.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adblock;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Converters {

    private static Gson gson = new Gson();

    Converters() {}

    @TypeConverter
    public static List<String> fromString(String value) {
        Type collectionType = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(value, collectionType);
    }

    @TypeConverter
    public static String fromList(List<String> filterRules) {
        return gson.toJson(filterRules);
    }
}
