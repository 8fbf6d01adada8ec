/*
 * Stores and reads a list of video paths as one JSON string in the "uri" column of a single
 * provider row. setData writes the string as given, updating if a row exists and inserting
 * otherwise. getData parses it back, expecting an object whose "res" array holds the paths, the
 * same shape PluginManager builds. Failures are logged and yield an empty list or null rather than
 * an exception.
 */
package com.ixdetro.tool.plugin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PVideosUtils {
    private static Uri mUri = Uri.parse("content://com.ixdetro.wpplugin.PluginProvider/uri");

    /**
     * 获取所有的视频地址，result 为空时先从数据库获取 json 数据，再解析
     *
     * @param context
     * @param result
     * @return
     */
    public static ArrayList<String> getData(Context context, String result) {
        ArrayList<String> datas = new ArrayList<>();
        // Only null triggers the provider read; any non-null string, even an empty one, is parsed
        // directly.
        if (result == null) {
            result = getUriString(context);
        }
        if (result != null) {
            try {

                JSONObject response = new JSONObject(result);
                // Example: {"res":["/a.mp4","/b.mp4"]} yields two entries in order; if parsing
                // throws, the catch returns whatever was added before the failure.
                JSONArray res = response.optJSONArray("res");
                for (int i = 0; i < res.length(); i++) {
                    String path = res.optString(i);
                    Log.i("logger", path);
                    datas.add(path);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return datas;
    }

    /**
     * 获取uri json数据
     *
     * @param context
     * @return
     */
    private static String getUriString(Context context) {
        String result = null;
        try {

            ContentResolver localContentResolver = context.getContentResolver();
            Cursor cursor = localContentResolver.query(mUri, new String[]{"_id", "uri"}, null, null, null);
            if (cursor == null) {
                Log.e("logger", "不存在");
                return null;
            }
            while (cursor.moveToNext()) {
                // Keeps the last row's value; with the single _id 1 row, that row's JSON is
                // returned.
                result = cursor.getString(1);//直接获取json数据
            }
            cursor.close();
        } catch (SecurityException e) {

            Log.e("logger", "无权限");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 设置列表data值
     *
     * @param context
     * @param result  json数据
     */
    public static void setData(Context context, String result) {

        ContentValues values = new ContentValues();
        values.put("_id", 1);//这里随便写唯一
        // The string is stored unchecked, so anything that is not the expected JSON object later
        // makes getData return an empty list.
        values.put("uri", result);//列表的结果
        ContentResolver localContentResolver = context.getContentResolver();
        try {
            //判断是否存在
            if (exist(context)) {
                localContentResolver.update(mUri, values, null, null);
            } else {
                localContentResolver.insert(mUri, values);
            }
        } catch (SecurityException e) {

            Log.e("logger", "无权限");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same check as PSetUtils.exist but against this class's URI and projection: true when the
     * query returns at least one row.
     */
    private static boolean exist(Context context) {
        boolean result = false;
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            Cursor cursor = localContentResolver.query(mUri, new String[]{"_id", "uri"}, null, null, null);
            if (cursor == null) {
                Log.e("logger", "不存在");
                return false;
            }
            while (cursor.moveToNext()) {
                result = true;
            }
            cursor.close();
        } catch (SecurityException e) {

            Log.e("logger", "无权限");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
