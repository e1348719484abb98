/*
 * Wraps runtime permissions in steps that a caller combines. hasPermissions checks, and
 * requestPermissions asks, behind a rationale dialog when the system wants one. The activity's own
 * onRequestPermissionsResult must hand the system result to this class's method of that name,
 * which sorts it into granted and denied lists for PermissionCallbacks receivers. After a denial,
 * somePermissionPermanentlyDenied and showAppSettingsDialog lead the user to the settings page. No
 * state is kept between calls.
 */
package com.android.permissions.compat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.syneno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runtime permissions over ActivityCompat/ContextCompat: check, request with a rationale, route results. */
public class PermissionHelper {

    public boolean hasPermissions(Context context, String... perms) {
        // Stops at the first permission that is not granted; with no perms at all the result is
        // true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for perms under requestCode. When the system says a rationale is due, it is shown first;
     * declining it reports every perm as denied to the activity if it takes PermissionCallbacks.
     */
    public void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // One permission that needs a rationale is enough to show the dialog for the whole
            // request.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            // Without a rationale the system dialog opens at once, and its result later reaches
            // the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // The dialog is not cancelable, so the user must pick OK, which makes the same system
        // request, or cancel.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the activity itself is told of the refusal, and only if it
                        // implements PermissionCallbacks; otherwise the refusal is reported
                        // nowhere.
                        if (activity instanceof PermissionCallbacks) {
                            ((PermissionCallbacks) activity).onPermissionsDenied(requestCode, Arrays.asList(perms));
                        }
                    }
                })
                .show();
    }

    /** Hands the granted and the denied perms, each when there are any, to every receiver that takes PermissionCallbacks. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as denied, as does any result
            // other than granted. For example, permissions [A, B] with results [GRANTED] give
            // granted [A] and denied [B].
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Each receiver gets the same two list objects, granted before denied; receivers that do
        // not implement PermissionCallbacks are skipped.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
                if (!granted.isEmpty()) {
                    callbacks.onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    callbacks.onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    /**
     * After a denial: true when some perm is still refused and the system no longer offers a
     * rationale for it, i.e. the user chose "don't ask again".
     */
    public boolean somePermissionPermanentlyDenied(Activity activity, String... perms) {
        for (String perm : perms) {
            // A permission counts when it is still not granted and
            // shouldShowRequestPermissionRationale is false. That call is also false before the
            // first request, so a call at that point can return true for a permission that was
            // never asked.
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /** Asks the user to grant the permissions in the app's system settings page, and opens it. */
    public void showAppSettingsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_settings_title)
                .setMessage(R.string.permission_settings_message)
                .setPositiveButton(R.string.permission_settings_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the app's system details page through a package: URI built from
                        // this app's package name.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
