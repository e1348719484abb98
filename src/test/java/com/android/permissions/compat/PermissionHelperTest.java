/*
 * Checks the PermissionHelper that PermissionManager hands out. hasPermissions holds only when
 * every permission asked for is granted. onRequestPermissionsResult sorts the result arrays into a
 * granted list and a denied list, passing each to the matching callback with the request code.
 * Robolectric's shadow application holds the grants.
 */
package com.android.permissions.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * The helper comes from the companion's getInstance and serves both tests.
     */
    private final PermissionHelper helper = PermissionManager.Companion.getInstance();

    @Test
    public void hasPermissionsNeedsEveryOneGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Only storage is granted, so asking for storage and camera together fails.
        shadowOf(app).grantPermissions(STORAGE);
        assertTrue(helper.hasPermissions(app, STORAGE));
        assertFalse(helper.hasPermissions(app, STORAGE, CAMERA));
    }

    @Test
    public void resultIsSplitIntoGrantedAndDenied() {
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        PermissionCallbacks callbacks = new PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                // The request code given to onRequestPermissionsResult comes back unchanged.
                assertEquals(1, requestCode);
                granted.addAll(perms);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                denied.addAll(perms);
            }
        };
        // The two arrays pair up by index, storage with GRANTED and camera with DENIED, so each
        // lands in its own list.
        helper.onRequestPermissionsResult(1, new String[] {STORAGE, CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, callbacks, new Object());
        assertEquals(List.of(STORAGE), granted);
        assertEquals(List.of(CAMERA), denied);
    }
}
