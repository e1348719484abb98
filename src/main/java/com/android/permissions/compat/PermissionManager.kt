/*
 * Keeps one PermissionHelper, built on the first getInstance call and returned to every later
 * caller; Kotlin's default lazy is synchronized, so racing first calls still get one object.
 */
package com.android.permissions.compat

/** Hands out the app's shared PermissionHelper. */
class PermissionManager private constructor() {

    companion object {
        private val helper by lazy { PermissionHelper() }

        fun getInstance(): PermissionHelper = helper
    }
}
