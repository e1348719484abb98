/*
 * Lists one root path per storage volume. It takes the app's external files folder on each volume
 * and cuts it back to the part before that volume's Android/data folder.
 */
package com.syneno.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    /**
     * The roots of the mounted storage volumes: the primary one first, then each removable one
     * (such as an SD card), read off the app's own folder on each volume.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            // getExternalFilesDirs gives null for a volume that is not available now, so that
            // volume is left out.
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int appDir = path.indexOf(File.separator + "Android" + File.separator + "data");
            // For /storage/emulated/0/Android/data/pkg/files the match starts at 19, giving
            // /storage/emulated/0; with no match (-1), or a match at 0, the whole path is kept.
            paths.add(appDir > 0 ? path.substring(0, appDir) : path);
        }
        return paths;
    }
}
