/*
 * Robolectric test of PVideosUtils. A second setData call replaces the first list rather than
 * appending to it. getData given a JSON string returns that string's res list instead of the
 * stored one.
 */
package com.ixdetro.tool.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixdetro.wpplugin.PluginApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PVideosUtilsTest {

    @Test
    public void setDataReplacesTheStoredList() throws Exception {
        PluginApp.install(1);
        Context context = RuntimeEnvironment.getApplication();
        PVideosUtils.setData(context, "{\"res\":[\"/a.mp4\"]}");
        PVideosUtils.setData(context, "{\"res\":[\"/b.mp4\",\"/c.mp4\"]}");

        // A null second argument reads the stored list, and /a.mp4 from the first call is no
        // longer in it.
        assertEquals(Arrays.asList("/b.mp4", "/c.mp4"), PVideosUtils.getData(context, null));
        assertEquals(Arrays.asList("/d.mp4"), PVideosUtils.getData(context, "{\"res\":[\"/d.mp4\"]}"));
    }
}
