/*
 * Receives granted and denied permission lists; PermissionHelper calls each method only with a
 * non-empty list.
 */
package com.android.permissions.compat;

import java.util.List;

/** Receives the outcome of PermissionHelper.requestPermissions, split into granted and denied. */
public interface PermissionCallbacks {

    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
