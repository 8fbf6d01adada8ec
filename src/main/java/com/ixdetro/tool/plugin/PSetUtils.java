/*
 * Reads and writes two playback settings, a sound flag and a loop mode, through a content provider
 * at the settings URI, keeping them in one row with _id 1. Each setter first calls exist to choose
 * between update and insert, so the first write creates the row and later writes change it. The
 * getters query the same three columns and fall back to defaults (sound off, loop mode 0) when the
 * provider is missing, denies access or returns no rows. Errors are caught and logged, never
 * thrown to the caller.
 */
package com.ixdetro.tool.plugin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * PSetUtils
 */

public class PSetUtils {
    /**
     * Shared by every query, insert and update in this class; a provider must answer at this
     * authority for any call to have effect.
     */
    private static Uri mUri = Uri.parse("content://com.ixdetro.wpplugin.PluginProvider/settings");

    /***
     * 设置声音开关
     * @param context
     * @param isOpen
     */
    public static void setVolume(Context context, boolean isOpen) {
        try {
            ContentValues values = new ContentValues();
            values.put("_id", 1);
            // Stored as an integer; isVolume later treats only the value 1 as on.
            values.put("voice", isOpen ? 1 : 0);
            ContentResolver localContentResolver = context.getContentResolver();
            //判断是否存在
            if (exist(context)) {
                // The null selection does not limit the update to _id 1; the values carry _id as
                // well.
                localContentResolver.update(mUri, values, null, null);
            } else {
                localContentResolver.insert(mUri, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 设置播放的tag
     * @param context
     * @param level
     */
    public static void setLevel(Context context, int level) {
        try {
            ContentValues values = new ContentValues();
            values.put("_id", 1);//这里随便写唯一
            // These codes match the mode numbers PluginManager.setLoopMode takes; getLevel returns
            // 0 when nothing is stored.
            values.put("loop", level);//0 为随机播放  1为单循环  2为顺序播放
            ContentResolver localContentResolver = context.getContentResolver();
            //判断是否存在
            if (exist(context)) {
                localContentResolver.update(mUri, values, null, null);
            } else {
                localContentResolver.insert(mUri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /***
     * 判断是否已有数据
     * @param context
     * @return
     */
    private static boolean exist(Context context) {
        boolean result = false;
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            // Same projection as the getters; only whether any row comes back matters here.
            Cursor cursor = localContentResolver.query(mUri, new String[]{"_id", "voice", "loop"}, null, null, null);
            if (cursor == null) {
                Log.e("logger", "不存在");
                return false;
            }
            // Any row at all makes the result true; an empty cursor leaves it false.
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

    /***
     * 是否开了声音 默认false
     * @param context
     * @return
     */
    public static boolean isVolume(Context context) {
        boolean vol = false;
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            Cursor cursor = localContentResolver.query(mUri, new String[]{"_id", "voice", "loop"}, null, null, null);
            if (cursor == null) {
                Log.e("logger", "不存在");
                return false;
            }
            while (cursor.moveToNext()) {
                // Index 1 is "voice" in the projection above; if several rows come back, the last
                // one decides.
                int voice = cursor.getInt(1);
                vol = voice == 1;
            }
            cursor.close();
        } catch (SecurityException e) {

            Log.e("logger", "无权限");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vol;
    }

    public static int getLevel(Context context) {
        int level = 0;//默认随机
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            Cursor cursor = localContentResolver.query(mUri, new String[]{"_id", "voice", "loop"}, null, null, null);
            if (cursor == null) {
                Log.e("logger", "不存在");
                return 0;
            }
            while (cursor.moveToNext()) {
                // Index 2 is "loop"; the last row read wins, so with the single _id 1 row this is
                // that row's value.
                level = cursor.getInt(2);
            }
            cursor.close();
        } catch (SecurityException e) {

            Log.e("logger", "无权限");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return level;
    }
}
