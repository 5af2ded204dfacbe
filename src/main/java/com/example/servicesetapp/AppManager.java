/*
 * Turns the device's installed packages into AppInfo objects, using a PackageManager passed in
 * directly or taken from a Context. Every list method asks the PackageManager again instead of
 * caching. getAppInfosCopy and getUserAppInfos both build on getAppInfos. The user list keeps only
 * packages whose flags show neither a system app nor an updated system app.
 */
package com.example.servicesetapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
    private PackageManager pm;

    public AppManager(PackageManager pm) {
        this.pm = pm;
    }

    public AppManager(Context context) {
        this.pm = context.getPackageManager();
    }

    /***
     * 获取所有应用
     *
     * @return
     */
    public ArrayList<AppInfo> getAppInfos() {
        //  PackageManager接口：用于检索当前安装在设备上的应用程序包的各种信息。
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        for (PackageInfo packageInfo : packageInfos) {
            appInfos.add(new AppInfo(packageInfo, pm));
        }
        return appInfos;
    }

    /***
     * 获取所有应用的副本列表
     *
     * @return
     */
    public ArrayList<AppInfo> getAppInfosCopy() {
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        // getAppInfos already returns a new list, so this gives a second list that holds the same
        // AppInfo objects, not copies of them.
        for (AppInfo appInfo : getAppInfos()) {
            appInfos.add(appInfo);
        }
        return appInfos;
    }

    /***
     * 将系统的应用过滤掉
     *
     * @return
     */
    public ArrayList<AppInfo> getUserAppInfos() {
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        // An app passes only when both flag bits are clear, so an updated system app is dropped
        // even though it no longer carries only FLAG_SYSTEM.
        for (AppInfo appInfo : getAppInfos()) {
            //  去掉所有系统应用及系统应用的升级版本
            if (((appInfo.getAppFlag() & ApplicationInfo.FLAG_SYSTEM) == 0) && ((appInfo.getAppFlag() & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
                appInfos.add(appInfo);
            }
        }
        return appInfos;
    }

}
