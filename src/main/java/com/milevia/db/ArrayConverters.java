/*
 * Room type converters that store a list of strings as one JSON text column through Gson and read
 * it back. A null list is written as an empty JSON array, and empty or unparsable text reads back
 * as an empty list.
 */
package com.milevia.db;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ArrayConverters {

    @TypeConverter
    public String objectToString(List<String> strs) {
        if (null == strs) {
            strs = new ArrayList<>();
        }

        Gson gson = new Gson();
        String json = gson.toJson(strs);

        return json;
    }

    @TypeConverter
    public List<String> stringToObject(String str) {
        List<String> datas = null;
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<String>();
        }
        try {
            // The anonymous TypeToken subclass keeps the List<String> generic type at runtime,
            // which fromJson needs in order to build a list of strings.
            Type type = new TypeToken<List<String>>() {
            }.getType();
            datas = new Gson().fromJson(str, type);
        } catch (Exception e) {
            datas = new ArrayList<String>();
        }
        return datas;
    }

}
