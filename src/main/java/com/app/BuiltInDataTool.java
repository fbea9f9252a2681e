/*
 * Loads the bundled book list: reads the assets file "books.dat" through FileHelper, parses it
 * with Gson into XApp.PackData and returns its bookData(). A null parse result or any exception
 * gives a new empty list instead.
 */
package com.app;

import android.content.Context;

import com.fenrivex.reader.XApp;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import lib.common.bean.FavBook;
import lib.common.utils.FileHelper;

public class BuiltInDataTool {

    public static List<FavBook> builtinBook(Context ctx) {
        try {
            String data = FileHelper.readAssetsJsonFile(XApp.getInstance(), "books.dat");
            XApp.PackData pd = new Gson().fromJson(data, XApp.PackData.class);
            if (pd != null) {
                return pd.bookData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

}
