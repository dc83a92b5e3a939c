/*
 * Wraps the runtime check and request for the media-playback foreground-service permission and
 * reports the outcome to a PermissionsCallback. A caller first asks checkPermissions, and if it
 * returns false calls requestPermissions with a Fragment, then forwards that Fragment's
 * onRequestPermissionsResult here. A denial notifies the callback and then shows a dialog whose OK
 * button opens the app's system settings page.
 */
package com.briberio.naatlibrary.utils

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionsHandler(private val context: Context, private val callback: PermissionsCallback) {

    companion object {
        /**
         * Marks this handler's own request, so results for any other request code are ignored in
         * onRequestPermissionsResult.
         */
        private const val PERMISSION_REQUEST_CODE = 123
        private const val MEDIA_PERMISSION = Manifest.permission
            .FOREGROUND_SERVICE_MEDIA_PLAYBACK
    }

    /**
     * Below Android 14 (UPSIDE_DOWN_CAKE) the permission is not checked and true is returned.
     */
    fun checkPermissions(): Boolean {
       return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) isPermissionGranted(
            MEDIA_PERMISSION)
       else true
    }

    fun requestPermissions(fragment: Fragment) {
        fragment.requestPermissions(
            arrayOf(MEDIA_PERMISSION),
            PERMISSION_REQUEST_CODE
        )
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is read because a single permission is requested; an empty
            // array, as when the request is interrupted, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionsGranted()
            } else {
                callback.onPermissionsDenied()
                showPermissionExplanationPopup()
            }
        }
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun showPermissionExplanationPopup() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Permissions Required")
            .setMessage("Please grant play back media permissions for the app to function properly.")
            .setPositiveButton("OK") { _, _ ->
                openAppSettings()
            }
            .setNegativeButton("Later", null)
            .setCancelable(false)
            .show()
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.parse("package:${context.packageName}")
        intent.data = uri
        context.startActivity(intent)
    }
}
