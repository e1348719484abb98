/*
 * Turns file Uris into content Uris of the app's FileProvider and records each one, so that
 * onShareResumed can take back the read grants given with them and then forget them. The static
 * granted list is the only shared state, and both methods lock it, so conversion and revocation
 * may run on different threads.
 */
package com.syneno.function.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.android.absbase.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Content Uris for shared files (through the FileProvider the manifest declares) and the end of
 * their read grants once the share screen comes back.
 */
public final class ShareUtils {
    /**
     * Content Uris handed out since the last onShareResumed; a file converted twice appears twice,
     * and both entries are revoked.
     */
    private static final List<Uri> granted = new ArrayList<>();

    private ShareUtils() {
    }

    /** A file Uri becomes a content Uri of this app's FileProvider; other Uris stay as they are. */
    public static Uri toContentUri(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        Context context = AppContext.getContext();
        // The authority is the package name plus ".fileprovider", so it must match the provider
        // the manifest declares.
        Uri content = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                new File(uri.getPath()));
        synchronized (granted) {
            granted.add(content);
        }
        return content;
    }

    /** Back from a share: the apps that were handed our files lose their read grants. */
    public static void onShareResumed() {
        Context context = AppContext.getContext();
        synchronized (granted) {
            for (Uri uri : granted) {
                context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            granted.clear();
        }
    }
}
