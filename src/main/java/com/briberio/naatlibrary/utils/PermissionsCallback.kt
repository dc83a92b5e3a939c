/*
 * Interface through which PermissionsHandler reports the outcome of a permission request.
 */
package com.briberio.naatlibrary.utils

interface PermissionsCallback {
    fun onPermissionsGranted()
    fun onPermissionsDenied()
}
