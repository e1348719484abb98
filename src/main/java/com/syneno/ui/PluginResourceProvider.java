/*
 * Parses the archive with PackageManager and points the ApplicationInfo it returns at the file. It
 * then asks PackageManager for the Resources behind that ApplicationInfo, with no install.
 */
package com.syneno.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.android.absbase.AppContext;

/**
 * Opens the resources of a sticker-pack APK file that is downloaded but not installed.
 */
public class PluginResourceProvider {

    /**
     * Returns the Resources of the APK at apkPath, whose resources belong to the package pkg, or
     * null when the file is not an APK.
     */
    public static Resources loadResources(String apkPath, String pkg) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        // Flags 0 ask only for the basic package data; null means the file could not be parsed as
        // a package.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        // Both source paths are set to the archive so that getResourcesForApplication opens the
        // resources from this file.
        app.sourceDir = apkPath;
        app.publicSourceDir = apkPath;
        try {
            return pm.getResourcesForApplication(app);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
