/*
 * Main screen whose initControls runs a fixed start-up sequence. It asks for notification
 * permission, stores the notification time and schedules the alarm, and may show a store review
 * prompt. It then checks the Play store for an immediate update, starts the API service, and shows
 * DashboardFragment. Only the update check is wrapped in exception handling, and only the review
 * and update steps depend on asynchronous task results.
 */
package com.briberio.naatlibrary.activities

import android.content.Intent
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.broadcasts.AlarmBroadcast
import com.briberio.naatlibrary.fragments.DashboardFragment
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

class MainActivity : ToolbarActivity() {
    /**
     * Tags the immediate-update flow so its result can be recognised when it is delivered back to
     * this activity.
     */
    val MY_APP_UPDATE_REQUEST_CODE = 1000

    override fun initControls() {
        super.initControls()

        // The empty callback means nothing extra runs once the permission result arrives.
        requestNotificationPermission {}

        setNotificationTime()
        showRatingNativeDialog()
        checkForAppUpdate()
        startHamdoNaatAPIService()

        replaceFragment(DashboardFragment(), false, true)
    }

    /**
     * The outer try covers creating the manager and getting the task. The inner try covers errors
     * thrown inside the success listener, such as from startUpdateFlowForResult. A failed task has
     * no listener and does nothing.
     */
    private fun checkForAppUpdate() {
        try {
            val appUpdateManager = AppUpdateManagerFactory.create(this)
            // Returns a task that you use to check for an update.
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo

            // Checks that the platform will allow the specified type of update.
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                try {

                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    ) {
                        // An update is started only when one is available and the immediate type
                        // is allowed. Otherwise the check ends silently.
                        if (appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                            appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                IMMEDIATE,
                                this@MainActivity,
                                MY_APP_UPDATE_REQUEST_CODE
                            )
                        }
                    }
                }catch (ex: Exception){
                    ex.printStackTrace()
                }
            }
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Runs on every initControls. The computed time is saved to preferences before setAlarm is
     * called.
     */
    private fun setNotificationTime() {
        val notificatioTime = AppUtils.getNotificatioTime(this)
        PreferenceHelper.setNotificationTime(this, notificatioTime)

        val alarmBroadcast = AlarmBroadcast()
        alarmBroadcast.setAlarm(this)
    }


    private fun showRatingNativeDialog() {
        // A count of 0 or less skips the prompt. A count of 1 or more continues to one of the two
        // review paths.
        if (PreferenceHelper.getKalamOpenedCount(this) <= 0) {
            return
        }

        // When the AppUtils device check is true, an explicit intent to the named store package is
        // started. Otherwise the Play in-app review API is used.
        if(AppUtils.isHuawei()) {
            val intent = Intent("com.huawei.appmarket.intent.action.guidecomment")
            intent.setPackage("com.huawei.appmarket")
            startActivity(intent)
        }else{
            val manager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    val reviewInfo = request.result
                    val flow = manager.launchReviewFlow(this, reviewInfo)
                    flow.addOnCompleteListener { _ ->
                    }
                }
            }
        }
    }

    override fun attachListens() {
    }

    override fun getResourceID() = R.layout.activity_main

    override fun isShowPlayer() = true

    override fun showAdmobBanner() = true

    override fun onClickShareButton() {}
}
