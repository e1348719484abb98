/*
 * Builds folder paths under the app's private files directory as static strings. It also offers
 * one instance method that records the last share target in a private preferences file. Nothing
 * here creates the folders; the paths are only strings.
 */
package com.syneno.config;

import android.content.Context;

import com.android.absbase.AppContext;

import java.io.File;

/**
 * Where the app keeps what it downloads from the store: tab icons, fonts and sticker packs, in
 * its private files folder. Also remembers the app a picture was last shared to.
 */
public final class AppPaths {

    /**
     * Evaluated when the class first loads, so AppContext must already hold the application
     * context by then; the paths then stay fixed for the process.
     */
    private static final String ROOT = AppContext.get().getFilesDir().getAbsolutePath();

    public static final String ICON_DIR = ROOT + File.separator + "icon";
    /** Downloads land here before they are copied or unpacked to their own folder. */
    public static final String DOWNLOAD_TEMP_DIR = ROOT + File.separator + "download";
    public static final String FONT_DIR = ROOT + File.separator + "font";
    public static final String FONT_DOWNLOAD_DIR = FONT_DIR + File.separator + "download";
    public static final String FONT_UNZIP_DIR = FONT_DIR + File.separator + "unzip";
    /** Downloaded sticker packs (plugins) and their banners: one folder under two names. */
    public static final String stickerDir = ROOT + File.separator + "sticker";
    public static final String pluginDir = stickerDir;

    private static final AppPaths INSTANCE = new AppPaths();

    private AppPaths() {
    }

    public static AppPaths getInstance() {
        return INSTANCE;
    }

    /** Remembers the app (package and activity) a picture was last shared to. */
    public void recordShare(String packageName, String className) {
        // A later call overwrites both values; apply writes to disk asynchronously.
        AppContext.get().getSharedPreferences("share_record", Context.MODE_PRIVATE).edit()
                .putString("package", packageName).putString("class", className).apply();
    }
}
