/*
 * Finds the installed apps that accept a share of a given media type and hands URIs to one of
 * them. queryTargets builds the target list that pages display, and startTarget launches the
 * chosen app's share screen. The several public share and install-check methods are thin wrappers
 * over shareImages and isInstalled.
 */
package com.syneno.function.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.syneno.R;
import com.syneno.bean.BitmapBean;
import com.syneno.function.share.ui.ShareImageItem.ShareItemData;
import com.syneno.media.MediaChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Share targets (the installed apps whose share screen takes the media type) and the intents that
 * hand media to one of them.
 */
public final class ShareHelper {
    private static final String IMAGE = "image/*";
    private static final String GIF = "image/gif";
    private static final String VIDEO = "video/*";
    private static final String ANY = "*/*";

    private ShareHelper() {
    }

    /**
     * Targets for one item: type 1 is a video, any other an image (a GIF unless stillImage).
     * excludeSelf leaves this app's own share screens out.
     */
    public static List<ShareItemData> getShareItems(Context context, int type, boolean excludeSelf, boolean stillImage) {
        String mime = type == 1 ? VIDEO : (stillImage ? IMAGE : GIF);
        return queryTargets(context, Intent.ACTION_SEND, mime, excludeSelf);
    }

    /** Targets for a gallery selection of videoCount videos and imageCount images (the order the pages pass). */
    public static List<ShareItemData> getShareItems(Context context, int videoCount, int imageCount) {
        // More than one item in total needs SEND_MULTIPLE, so apps that take only a single item
        // drop out of the list.
        String action = imageCount + videoCount > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND;
        // mimeType takes the image count first, the reverse of this method's parameters.
        return queryTargets(context, action, mimeType(imageCount, videoCount), true);
    }

    /** Every target for one image or video: the list behind "more". */
    public static List<ShareItemData> getAllShareItems(Context context, boolean isVideo) {
        return getShareItems(context, isVideo ? 1 : 2, true, true);
    }

    /** The "more" entry: no package, so a tap opens the full list. */
    public static ShareItemData getMoreItem(Context context) {
        return new ShareItemData(null, null, ContextCompat.getDrawable(context, R.drawable.share_more),
                context.getString(R.string.share_more), true);
    }

    public static boolean isInstalled(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // maps to false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        return isInstalled(context, pkg);
    }

    public static boolean isAvailable(Context context, String pkg) {
        return isInstalled(context, pkg);
    }

    /** Hands one image or video to the app's share screen; false when it cannot be started. */
    public static boolean shareWithUri(Context context, String pkg, String cls, Uri uri, boolean isVideo) {
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType(isVideo ? VIDEO : IMAGE);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return startTarget(context, intent, pkg, cls);
    }

    /** Hands the saved collage (as a content Uri) to the app's share screen. */
    public static boolean shareWithBean(Context context, String pkg, String cls, BitmapBean bean) {
        if (bean == null || bean.uri == null) {
            return false;
        }
        String mime = MediaChecker.isVideo(bean.type) ? VIDEO
                : (MediaChecker.isAnimated(bean.type) ? GIF : IMAGE);
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, ShareUtils.toContentUri(bean.uri));
        return startTarget(context, intent, pkg, cls);
    }

    /** Hands the selected gallery items to the app: one with SEND, several with SEND_MULTIPLE. */
    public static boolean shareImages(Activity activity, String pkg, String cls, ArrayList<Uri> uris,
                                      int videoCount, int imageCount) {
        if (uris == null || uris.isEmpty()) {
            return false;
        }
        Intent intent;
        // A single URI always goes out as SEND with one stream, even when the caller counted more.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType(imageCount, videoCount));
        return startTarget(activity, intent, pkg, cls);
    }

    public static boolean shareToApp(Activity activity, String pkg, String cls, ArrayList<Uri> uris,
                                     int videoCount, int imageCount) {
        return shareImages(activity, pkg, cls, uris, videoCount, imageCount);
    }

    public static boolean share(Activity activity, String pkg, String cls, ArrayList<Uri> uris,
                                int videoCount, int imageCount) {
        return shareImages(activity, pkg, cls, uris, videoCount, imageCount);
    }

    private static String mimeType(int imageCount, int videoCount) {
        if (videoCount <= 0) {
            return IMAGE;
        }
        return imageCount > 0 ? ANY : VIDEO;
    }

    private static List<ShareItemData> queryTargets(Context context, String action, String mime, boolean excludeSelf) {
        PackageManager pm = context.getPackageManager();
        // The query uses only the action and MIME type, so every activity that accepts them is
        // listed.
        List<ResolveInfo> infos = pm.queryIntentActivities(new Intent(action).setType(mime), 0);
        List<ShareItemData> items = new ArrayList<>();
        for (ResolveInfo info : infos) {
            ActivityInfo activity = info.activityInfo;
            // Entries from this app's own package are dropped when excludeSelf is set.
            if (excludeSelf && context.getPackageName().equals(activity.packageName)) {
                continue;
            }
            items.add(new ShareItemData(activity.packageName, activity.name, info.loadIcon(pm),
                    String.valueOf(info.loadLabel(pm))));
        }
        return items;
    }

    private static boolean startTarget(Context context, Intent intent, String pkg, String cls) {
        // Without a class name, only the package is fixed and the system picks that package's
        // matching activity.
        if (TextUtils.isEmpty(cls)) {
            intent.setPackage(pkg);
        } else {
            intent.setClassName(pkg, cls);
        }
        // Lets the target app read the shared URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
