/*
 * Hands every caller the one PermissionHelper kept by PermissionManager's companion, through a
 * single factory instance that no other class can construct.
 */
package com.android.permissions.compat;

public final class PermissionHelperFactory {

    public static final PermissionHelperFactory instance = new PermissionHelperFactory();

    private PermissionHelperFactory() {
    }

    public PermissionHelper create() {
        return PermissionManager.Companion.getInstance();
    }
}
