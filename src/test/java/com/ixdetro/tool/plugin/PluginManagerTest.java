/*
 * Robolectric tests of PluginManager against an installed plugin: version checks, binding to the
 * plugin's service, the message each command sends, and the activities started for the play list
 * and the plugin. Each test gets a fresh activity and manager from setUp. A test that needs the
 * plugin calls PluginApp.install first, and installAndBind also binds and idles the main looper so
 * the connection exists before any command. Messages reach the service on the main looper, so
 * tests idle it before reading what the service received.
 */
package com.ixdetro.tool.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ixdetro.wpplugin.PluginApp;
import com.ixdetro.wpplugin.service.RemoteService;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    private Activity activity;
    private PluginManager manager;
    /**
     * Word recorded by the last listener callback; null until a check reports.
     */
    private String heard;

    /**
     * Maps each check outcome to one word, so a test can assert which callback fired.
     */
    private final PluginManager.OnCheckListener listener = new PluginManager.OnCheckListener() {
        @Override
        public void onSuccess() {
            heard = "success";
        }

        @Override
        public void onShouldInstall() {
            heard = "install";
        }

        @Override
        public void onShouldUpdate() {
            heard = "update";
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new PluginManager(activity);
    }

    private RemoteService installAndBind() throws Exception {
        RemoteService service = PluginApp.install(1);
        // A null callback still binds; only the caller is not told about the connection.
        manager.bindPluginService(null);
        // Connection callbacks run on the main looper, so idling it completes the bind before any
        // command is sent.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private void assertHomeStarted() {
        // Commands that set a wallpaper also send the user home; the next started activity must be
        // that home intent.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void checkPluginVersionTellsInstallUpdateOrSuccess() throws Exception {
        // With no plugin installed, any required version gives install.
        manager.checkPluginVersion(1, listener);
        assertEquals("install", heard);

        PluginApp.install(5);
        // Installed 5 against required 6 gives update; in the next call, required 5 equals
        // installed 5 and gives success.
        manager.checkPluginVersion(6, listener);
        assertEquals("update", heard);
        manager.checkPluginVersion(5, listener);
        assertEquals("success", heard);
    }

    @Test
    public void bindPluginServiceHandsOnTheMessengerAndNothingIsSentWhileUnbound() throws Exception {
        RemoteService service = PluginApp.install(1);
        // Sent before binding; the empty received list after the bind shows that the command was
        // not queued for later.
        manager.setVolume(true);
        final Messenger[] bound = new Messenger[1];
        manager.bindPluginService(new PluginManager.OnBindCallBack() {
            @Override
            public void onServiceConnected(ComponentName name, Messenger messenger) {
                bound[0] = messenger;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // The messenger handed to the callback wraps the same binder that the service returns.
        assertSame(service.onBind(null), bound[0].getBinder());
        assertTrue(service.received.isEmpty());

        manager.unBindPluginService();
        // A second unbind on a manager that is already unbound must not throw.
        manager.unBindPluginService();
        // Once unbound, commands are dropped rather than sent.
        manager.setVolume(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.received.isEmpty());
    }

    @Test
    public void startSetWallpaperSendsAnExistingFileOnly() throws Exception {
        RemoteService service = installAndBind();
        File video = File.createTempFile("video", ".mp4");

        // A path whose file does not exist sends nothing.
        manager.startSetWallpaper(video.getPath() + ".missing");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.received.isEmpty());

        manager.startSetWallpaper(video.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        Message message = service.received.get(0);
        // 0x191 carries one file path under strData.
        assertEquals(0x191, message.what);
        assertEquals(video.getPath(), message.getData().getString("strData"));
        assertHomeStarted();
    }

    @Test
    public void startSetWallpaperListSendsTheListAsJson() throws Exception {
        RemoteService service = installAndBind();

        manager.startSetWallpaperList(Arrays.asList("/a.mp4", "/b.mp4"));
        // A JSON string is sent as it is, without being wrapped again.
        manager.startSetWallpaperList("{\"res\":[]}");
        shadowOf(Looper.getMainLooper()).idle();

        Message message = service.received.get(0);
        assertEquals(0x192, message.what);
        JSONObject json = new JSONObject(message.getData().getString("strData"));
        assertEquals("/a.mp4", json.getJSONArray("res").getString(0));
        assertEquals("/b.mp4", json.getJSONArray("res").getString(1));
        assertHomeStarted();
        assertEquals("{\"res\":[]}", service.received.get(1).getData().getString("strData"));
        // Each list call sends the user home once, so the two checks each consume one home intent,
        // in order.
        assertHomeStarted();
    }

    @Test
    public void playbackCommandsArriveInOrder() throws Exception {
        RemoteService service = installAndBind();

        manager.setVolume(true);
        manager.playNext(false);
        manager.setPlaySingle();
        manager.setPlaySequence();
        manager.setPlayRandom();
        shadowOf(Looper.getMainLooper()).idle();

        // Expected what codes in send order: volume, next, single, sequence, random.
        int[] whats = {0x12d, 0x12e, 0x1f7, 0x1f6, 0x1f5};
        assertEquals(whats.length, service.received.size());
        for (int i = 0; i < whats.length; i++) {
            assertEquals(whats[i], service.received.get(i).what);
        }
        assertTrue(service.received.get(0).getData().getBoolean("booleanData"));
        // A default of true makes this check fail if playNext(false) sent no booleanData at all.
        assertFalse(service.received.get(1).getData().getBoolean("booleanData", true));
    }

    @Test
    public void startVideoPlayListActivityCarriesTheStoredList() throws Exception {
        PluginApp.install(1);
        // Stores a full response; only its res array ends up in the intent's data extra.
        PVideosUtils.setData(activity, "{\"code\":0,\"msg\":\"ok\",\"res\":[\"/a.mp4\"]}");

        assertTrue(manager.startVideoPlayListActivity());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.novv.resshare.ui.activity.VideoPlayListActivity", intent.getComponent().getClassName());
        assertEquals(Arrays.asList("/a.mp4"), intent.getStringArrayListExtra("data"));

        // checkActivities(true) makes starting an activity that cannot be resolved throw; the
        // manager turns that into a false result and a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(manager.startVideoPlayListActivity());
        assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startPluginActivityOpensThePluginOnlyWhenInstalled() throws Exception {
        // Before the plugin is installed, no activity is started.
        manager.startPluginActivity("/a.mp4");
        assertNull(shadowOf(activity).getNextStartedActivity());

        PluginApp.install(1);
        manager.startPluginActivity("/a.mp4");
        // A single path goes into a /vwp URI as the filePath query parameter.
        Uri uri = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("/vwp", uri.getPath());
        assertEquals("/a.mp4", uri.getQueryParameter("filePath"));

        manager.startPluginActivity(Arrays.asList("/a.mp4", "/b.mp4"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A list goes as JSON, under res, into the result query parameter.
        JSONObject json = new JSONObject(intent.getData().getQueryParameter("result"));
        assertEquals("/b.mp4", json.getJSONArray("res").getString(1));
    }
}
