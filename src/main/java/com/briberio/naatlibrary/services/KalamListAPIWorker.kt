/*
 * A WorkManager job that decides whether to refresh the kalam list. It compares the stored
 * last-update time with the current UTC time. When no time is stored, or the gap reaches
 * AppConstants.apiThreadHoldInHours, it runs KalamListAPIExecutor, unless the is1stTime input flag
 * is set. doWork returns success regardless of whether a refresh ran.
 */
package com.briberio.naatlibrary.services

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

class KalamListAPIWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        startApiCalling()
        return Result.success()
    }

    private fun startApiCalling() {
        val currentDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
        val lastKalamListUpdate = PreferenceHelper.getLastDataUpdateDateWithTime(context, "KALAM_LIST")
        if (!lastKalamListUpdate.isNullOrEmpty()) {
            var hours = AppUtils.getDateDifference(lastKalamListUpdate, currentDate, "yyyy-MM-dd HH:mm:ss", "UNIT_HOURS")
            // The stored time may lie after the current one, so the gap is made absolute before
            // comparing.
            if (hours < 0) {
                hours *= -1
            }

            if (hours >= AppConstants.apiThreadHoldInHours) {
                callKalamList()
            }
        } else {
            callKalamList()
        }
    }


    private fun callKalamList() {

        val is1stTime = inputData.getBoolean("is1stTime", false)
        AppUtils.debugPrintln("Hamdonaat is1stTime : $is1stTime")
        if (is1stTime) return

        KalamListAPIExecutor(context) {}.execute()
    }
}
