/*
 * Drives an external wallpaper plugin app from an Activity. It binds to the plugin's remote
 * service, then sends Messenger messages to set a wallpaper or a list, toggle sound, skip videos
 * and change the loop mode, and it opens plugin screens by explicit component or view intent. The
 * Activity is held weakly, so methods first check it still exists and, for launches, that it is
 * not finishing. Send methods do nothing until the connection callback stores the messenger, and
 * unBindPluginService clears it again, so callers must bind, wait for onServiceConnected, then
 * send.
 */
package com.ixdetro.tool.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PluginManager
 */

public class PluginManager {
    /**
     * "what" codes the remote service must recognise; only the numeric value tells actions apart,
     * so they must match the service side.
     */
    private static final int VIDEO_ACTION_CHANGE_SOUND = 0x12d;
    private static final int VIDEO_ACTION_CHANGE_PLAY = 0x12e;
    private static final int VIDEO_ACTION_SET_WALLPAPER = 0x191;
    private static final int VIDEO_ACTION_SET_WALLPAPER_LIST = 0x192;
    private static final int VIDEO_ACTION_SET_LOOP_RANDOM = 0x1f5;
    private static final int VIDEO_ACTION_SET_LOOP_SEQUENCE = 0x1f6;
    private static final int VIDEO_ACTION_SET_LOOP_SINGLE = 0x1f7;
    /**
     * Replaced on every bindPluginService call and needed by unBindPluginService to unbind the
     * same connection.
     */
    private ServiceConnection serviceConnection;
    /**
     * Non-null only between onServiceConnected and a disconnect or unbind; every send method
     * checks it and quietly skips when null.
     */
    private Messenger messenger;
    /**
     * Weak so this manager does not keep a destroyed Activity alive; once it is collected, binding
     * and launching do nothing and the checks return false.
     */
    private final WeakReference<Activity> activityRef;

    public PluginManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    // mode: 0 随机播放  1 单循环  2 顺序播放
    private void setLoopMode(int mode) {
        // Any mode other than 0, 1 or 2 keeps this default, so mode 5 sends the random code. Mode
        // 1 maps to SINGLE and mode 2 to SEQUENCE, not in the constants' numeric order.
        int what = VIDEO_ACTION_SET_LOOP_RANDOM;
        if (mode == 0) {
            what = VIDEO_ACTION_SET_LOOP_RANDOM;
        } else if (mode == 1) {
            what = VIDEO_ACTION_SET_LOOP_SINGLE;
        } else if (mode == 2) {
            what = VIDEO_ACTION_SET_LOOP_SEQUENCE;
        }
        if (messenger != null) {
            Message message = Message.obtain();
            message.what = what;
            // The bundle stays empty; the action is carried by the what code alone.
            Bundle mBundle = new Bundle();
            message.setData(mBundle);
            try {
                messenger.send(message);//发送数据
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlayRandom() {
        setLoopMode(0);
    }

    public void setPlaySingle() {
        setLoopMode(1);
    }

    public void setPlaySequence() {
        setLoopMode(2);
    }

    public void startSetWallpaperList(List<String> lists) {
        try {
            // Builds {"code":0,"msg":"ok","res":[paths]}, the shape PVideosUtils.getData parses;
            // ["/a.mp4"] becomes {"code":0,"msg":"ok","res":["/a.mp4"]}.
            JSONObject topObject = new JSONObject();
            topObject.put("code", 0);
            topObject.put("msg", "ok");
            JSONArray jsonArray = new JSONArray();
            for (String path : lists) {
                jsonArray.put(path);
            }
            topObject.put("res", jsonArray);
            // The JSON is built before this check, so a null list fails in the loop and is caught
            // by the outer catch even when not bound.
            if (messenger == null) return;
            Message message = Message.obtain();
            message.what = VIDEO_ACTION_SET_WALLPAPER_LIST;
            Bundle mBundle = new Bundle();
            mBundle.putString("strData", topObject.toString());
            message.setData(mBundle);
            try {
                messenger.send(message);//发送数据
                // PAppUtils.launchHome runs only after send returned without RemoteException and
                // while the Activity is alive and not finishing.
                final Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    PAppUtils.launchHome(activity);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public void startSetWallpaperList(String path) {
        if (messenger != null) {
            Message message = Message.obtain();
            message.what = VIDEO_ACTION_SET_WALLPAPER_LIST;
            Bundle mBundle = new Bundle();
            // Unlike the list overload, the string goes through unchanged under the same key and
            // code, so the caller must supply the JSON text itself.
            mBundle.putString("strData", path);
            message.setData(mBundle);
            try {
                messenger.send(message);//发送数据
                final Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    PAppUtils.launchHome(activity);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public void startSetWallpaper(String path) {
        // The path must be non-empty and name an existing file on this device; otherwise nothing
        // is sent and nothing is reported.
        if (messenger != null && !TextUtils.isEmpty(path) && new File(path).exists()) {
            Message message = Message.obtain();
            message.what = VIDEO_ACTION_SET_WALLPAPER;
            Bundle mBundle = new Bundle();
            mBundle.putString("strData", path);
            message.setData(mBundle);
            try {
                messenger.send(message);//发送数据
                final Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    PAppUtils.launchHome(activity);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setVolume(boolean isOpen) {
        if (messenger != null) {
            Message message = Message.obtain();
            message.what = VIDEO_ACTION_CHANGE_SOUND;
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("booleanData", isOpen);
            message.setData(mBundle);
            try {
                messenger.send(message);//发送数据
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void bindPluginService(@Nullable final OnBindCallBack onBindCallBack) {
        final Activity activity = activityRef.get();
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setAction("com.ixdetro.wpplugin.service.RemoteService");
        intent.setPackage("com.ixdetro.wpplugin");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Created before binding and kept in the field so the later unbind uses this same
        // instance.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the binder so later calls can send to the service; the callback receives
                // this same Messenger.
                messenger = new Messenger(service);
                if (onBindCallBack != null) {
                    onBindCallBack.onServiceConnected(name, messenger);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, every send method is a no-op until the service connects
                // again.
                messenger = null;
                if (onBindCallBack != null) {
                    onBindCallBack.onServiceDisconnected(name);
                }
            }
        };
        // BIND_AUTO_CREATE lets the system create the service if needed; the connection arrives
        // later through the callbacks above, not by the time this returns.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    public void playNext(boolean isNext) {
        if (messenger != null) {
            Message message = Message.obtain();
            message.what = VIDEO_ACTION_CHANGE_PLAY;
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("booleanData", isNext);
            message.setData(mBundle);
            try {
                messenger.send(message);//发送数据
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void unBindPluginService() {

        final Activity activity = activityRef.get();
        // Unbinding needs the Activity and connection from bindPluginService; if the Activity is
        // gone, both fields are left as they are.
        if (activity != null && serviceConnection != null) {
            activity.unbindService(serviceConnection);
            serviceConnection = null;
            messenger = null;
        }

    }

    public boolean startVideoPlayListActivity() {
        final Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            try {
                // Explicit component in a separate app; if it cannot be started, startActivity
                // throws, and the catch shows a toast and returns false.
                final ComponentName componentName = new ComponentName("com.novv.resshare", "com.novv.resshare.ui.activity.VideoPlayListActivity");
                final Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Null makes getData read the list stored through the provider instead of parsing
                // a given string; an empty list is still passed on.
                ArrayList<String> list = PVideosUtils.getData(activity, null);
                bundle.putStringArrayList("data", list);//传递的数据
                intent.putExtras(bundle);
                intent.setComponent(componentName);
                activity.startActivity(intent);
                return true;
            } catch (Exception err) {
                showToast(activity, "打开失败");
                err.printStackTrace();
            }
        }
        return false;
    }

    public boolean isPluginInstalled() {
        final Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            return PAppUtils.checkApkExist(activity, "com.ixdetro.wpplugin");
        }
        return false;
    }

    public boolean isPluginVersionOk(int versionCode) {
        final Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            int code = PAppUtils.getVersionCode(activity, "com.ixdetro.wpplugin");
            // True when the installed version is at least the required one: installed 5 with 5
            // required gives true, with 6 required gives false.
            return code >= versionCode;
        }
        return false;
    }

    public void checkPluginVersion(int versionCode, @NonNull OnCheckListener onCheckListener) {
        // Exactly one listener method runs per call; because both checks return false when the
        // Activity is gone, that case reports onShouldInstall.
        if (isPluginInstalled()) {
            if (isPluginVersionOk(versionCode)) {
                onCheckListener.onSuccess();
            } else {
                onCheckListener.onShouldUpdate();
            }
        } else {
            onCheckListener.onShouldInstall();
        }
    }

    public void startPluginActivity(List<String> lists) {
        try {

            JSONObject topObject = new JSONObject();
            topObject.put("code", 0);
            topObject.put("msg", "ok");
            JSONArray jsonArray = new JSONArray();
            for (String path : lists) {
                jsonArray.put(path);
            }
            topObject.put("res", jsonArray);
            final Uri.Builder builder = Uri.parse("ixdetro://wpplugin:8080/vwplist").buildUpon();
            // appendQueryParameter encodes the JSON text into the query, so the receiving screen
            // must decode the "result" parameter.
            builder.appendQueryParameter("result", topObject.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
            final Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Starting only when some activity handles the intent avoids
                // ActivityNotFoundException; with no handler the call does nothing.
                List<ResolveInfo> resolveList = activity.getPackageManager().queryIntentActivities(intent, 0);
                boolean isValid = !resolveList.isEmpty();
                if (isValid) {
                    activity.startActivity(intent);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public void startPluginActivity(String path) {
        try {
            final Uri.Builder builder = Uri.parse("ixdetro://wpplugin:8080/vwp").buildUpon();
            // Unlike startSetWallpaper, the path is not checked here; it is only encoded into the
            // filePath parameter.
            builder.appendQueryParameter("filePath", path);
            Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
            final Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                List<ResolveInfo> resolveList = activity.getPackageManager().queryIntentActivities(intent, 0);
                boolean isValid = !resolveList.isEmpty();
                if (isValid) {
                    activity.startActivity(intent);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void showToast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public interface OnBindCallBack {
        void onServiceConnected(ComponentName name, Messenger service);

        void onServiceDisconnected(ComponentName name);
    }

    public interface OnCheckListener {
        void onSuccess();

        void onShouldInstall();

        void onShouldUpdate();
    }
}
