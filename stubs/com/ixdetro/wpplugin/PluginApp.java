// Stand-in for the plugin app com.ixdetro.wpplugin (not here): does on Robolectric what installing the app does on a device.
package com.ixdetro.wpplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.PatternMatcher;

import com.ixdetro.wpplugin.service.RemoteService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PluginApp {
    public static final String PACKAGE = "com.ixdetro.wpplugin";

    /** Installs the plugin with the given version code; returns its service, which keeps what it is sent. */
    public static RemoteService install(int versionCode) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        shadowOf(application.getPackageManager()).installPackage(info);

        Robolectric.setupContentProvider(PluginProvider.class, PACKAGE + ".PluginProvider");

        RemoteService service = Robolectric.setupService(RemoteService.class);
        Intent bind = new Intent("com.ixdetro.wpplugin.service.RemoteService");
        bind.setPackage(PACKAGE);
        bind.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName serviceName = new ComponentName(PACKAGE, RemoteService.class.getName());
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, serviceName, service.onBind(bind));

        ComponentName activity = new ComponentName(PACKAGE, PACKAGE + ".PluginActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("ixdetro");
        filter.addDataAuthority("wpplugin", "8080");
        filter.addDataPath("/vwp", PatternMatcher.PATTERN_LITERAL);
        filter.addDataPath("/vwplist", PatternMatcher.PATTERN_LITERAL);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(activity, filter);
        return service;
    }
}
