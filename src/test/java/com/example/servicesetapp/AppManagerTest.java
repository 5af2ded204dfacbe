/*
 * Checks that AppManager lists every installed package and that its user list leaves out packages
 * flagged FLAG_SYSTEM. The install helper here is also the package installer that other tests
 * reuse.
 */
package com.example.servicesetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /** Installs a package without activities; the other tests use it too. */
    public static void install(String packageName, String label, int flags) {
        // Only the package name, label and flags are set; loadLabel returns nonLocalizedLabel as
        // the label.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The flags go straight into ApplicationInfo.flags, so passing FLAG_SYSTEM makes the
        // package a system one.
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static Map<String, String> labels(Iterable<AppInfo> apps) {
        // Keyed by package name, so a package listed twice appears only once.
        Map<String, String> map = new HashMap<String, String>();
        for (AppInfo app : apps) {
            map.put(app.getPackageName(), app.getAppLabel());
        }
        return map;
    }

    @Test
    public void listsAllAppsButOnlyUserAppsWithoutSystemOnes() {
        install("com.user.app", "User App", 0);
        install("com.system.app", "System App", ApplicationInfo.FLAG_SYSTEM);
        // Built on the application's package manager, which the shadow installs above have filled.
        AppManager manager = new AppManager(RuntimeEnvironment.getApplication().getPackageManager());

        Map<String, String> all = labels(manager.getAppInfos());
        Map<String, String> user = labels(manager.getUserAppInfos());

        assertEquals("User App", all.get("com.user.app"));
        assertEquals("System App", all.get("com.system.app"));
        assertEquals("User App", user.get("com.user.app"));
        assertTrue(!user.containsKey("com.system.app"));
    }
}
