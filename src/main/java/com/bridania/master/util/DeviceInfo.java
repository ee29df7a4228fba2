package com.bridania.master.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Version of the installed app and of the device it runs on, read from the package manager and
 * android.os.Build; also the User-Agent header the app sends to its servers.
 */
public class DeviceInfo {

    public String appVersion = "";
    public int appVersionCode;
    public String packageName = "";
    /**
     * These come from android.os.Build and need no context.
     */
    public String androidVersion = Build.VERSION.RELEASE;
    public String androidDevice = Build.MANUFACTURER + " " + Build.MODEL;

    public static DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        // ContextHelper is still empty before MyApplication.onCreate. The package name and version
        // then stay empty, and the version code stays 0.
        Context context = ContextHelper.getApplicationContext();
        if (context != null) {
            info.packageName = context.getPackageName();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(info.packageName, 0);
                // versionName may be null; the empty default is kept in that case.
                if (packageInfo.versionName != null) {
                    info.appVersion = packageInfo.versionName;
                }
                info.appVersionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // keeps the empty version
            }
        }
        return info;
    }

    public static String getUserAgentKeyString() {
        return "User-Agent";
    }

    /**
     * For example "com.bridania.master/2.1 (Android 14; Google Pixel 7)".
     */
    public static String getUserAgentValueString() {
        DeviceInfo info = getDeviceInfo();
        // Rebuilt from the package manager on every call. With no context the value starts "/
        // (Android 14; ...", because name and version are empty.
        return info.packageName + "/" + info.appVersion + " (Android " + info.androidVersion + "; " + info.androidDevice + ")";
    }
}
