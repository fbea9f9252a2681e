/*
 * Room type converters that store a List<Chapter> in one text column as Gson JSON and read it
 * back. A null list is written as an empty JSON array, and empty text, or text Gson cannot parse,
 * comes back as an empty list.
 */
package com.milevia.db;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import com.app.base.content.Chapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChapterConverters {

    @TypeConverter
    public String chapterListToString(List<Chapter> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        return new Gson().toJson(list);
    }

    @TypeConverter
    public List<Chapter> stringToChapterList(String str) {
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        }

        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Chapter objects instead of untyped maps.
            Type type = new TypeToken<List<Chapter>>() {
            }.getType();
            return new Gson().fromJson(str, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
