/*
 * Wraps a few PackageManager and Intent calls: sending the user to the home screen, and telling
 * whether a package is installed by looking up its version code. checkApkExist builds on
 * getVersionCode and its -1 result.
 */
package com.ixdetro.tool.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * PAppUtils
 */

public class PAppUtils {

    /***
     * 回到桌面
     * @param activity
     */
    public static void launchHome(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The launcher is started as a new task rather than on top of the calling activity's
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /***
     * 判断应用是否安装
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Installed is decided only by whether getVersionCode finds the package; no other package
        // details are read.
        return getVersionCode(context, packageName) != -1;
    }

    /***
     * 获取应用的版本号 未安装时为-1
     * @param context
     * @param packageName
     * @return
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Flags 0 request no extra package details; only the lookup's success and versionCode
            // are used.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package the package manager does not know ends up here, giving the -1 that
            // checkApkExist tests for.
            return -1;
        }
    }
}
