/*
 * Robolectric test that installs the plugin at version 1, checks the PSetUtils defaults (volume
 * off, level 0), then checks that a volume flag and a level written through PSetUtils read back
 * unchanged.
 */
package com.ixdetro.tool.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdetro.wpplugin.PluginApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PSetUtilsTest {

    @Test
    public void settingsReadBackWhatWasStored() throws Exception {
        // The plugin package is installed before any setting is read.
        PluginApp.install(1);
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PSetUtils.isVolume(context));
        assertEquals(0, PSetUtils.getLevel(context));

        PSetUtils.setVolume(context, true);
        PSetUtils.setLevel(context, 2);
        assertTrue(PSetUtils.isVolume(context));
        assertEquals(2, PSetUtils.getLevel(context));
    }
}
