/*
 * Wraps a PackageInfo together with the PackageManager needed to load its icon and label for
 * display.
 */
package com.example.servicesetapp;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One installed package as the app picker shows it.
 */
public class AppInfo {
    private PackageInfo packageInfo;
    private PackageManager pm;

    public AppInfo(PackageInfo packageInfo, PackageManager pm) {
        this.packageInfo = packageInfo;
        this.pm = pm;
    }

    /**
     * Raw ApplicationInfo flag bits, e.g. FLAG_SYSTEM for a system package.
     */
    public int getAppFlag() {
        return packageInfo.applicationInfo.flags;
    }

    /**
     * The icon and the label are loaded from the package manager on every call, not cached.
     */
    public Drawable getAppIcon() {
        return packageInfo.applicationInfo.loadIcon(pm);
    }

    public String getAppLabel() {
        return packageInfo.applicationInfo.loadLabel(pm).toString();
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }
}
