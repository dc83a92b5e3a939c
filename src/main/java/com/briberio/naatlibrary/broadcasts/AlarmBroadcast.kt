/*
 * Schedules a repeating wake-up alarm from a time stored in preferences and, when the alarm fires,
 * posts a notification whose text comes from AppUtils.reminderNotification. setAlarm and
 * cancelAlarm each build a broadcast PendingIntent aimed at this receiver with request code 0, so
 * both refer to the same alarm. onReceive hands the work to a new thread, which creates the
 * channel and posts a notification that opens MainActivity when tapped.
 */
package com.briberio.naatlibrary.broadcasts

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.activities.MainActivity
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper
import java.text.ParseException
import java.text.SimpleDateFormat

class AlarmBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The notification is built on a separate thread rather than on the main thread where
        // onReceive runs, and nothing waits for that thread to finish.
        object : Thread() {
            override fun run() {
                val reminderNotification = AppUtils.reminderNotification
                sendNotification(
                    context, context.getString(R.string.app_name), reminderNotification, "1"
                )
            }
        }.start()
    }

    fun setAlarm(context: Context) {
        try {

            val notificationTime = PreferenceHelper.getNotificationTime(context)

            // Any alarm already registered for this receiver is removed first, so changing the
            // time does not leave the old schedule running.
            cancelAlarm(context)
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val i = Intent(context, AlarmBroadcast::class.java)
            val pi: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_MUTABLE)
            } else {
                PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            // The stored time must match this pattern exactly: year-month-day, an underscore, the
            // 12-hour hour and minute, a colon and the AM/PM marker. A string that does not parse
            // leaves the start time at 0.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd_hh:mm:aaa")
            var MillisSeconts = 0L
            try {
                val mDate = simpleDateFormat.parse(notificationTime)
                MillisSeconts = mDate.time
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Only a parsed start time schedules the alarm, and the repeat interval is whatever
            // AppUtils.getDelay() returns in milliseconds. Other exceptions anywhere in setAlarm
            // are caught and ignored.
            if (MillisSeconts > 0) {
                am.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    MillisSeconts,
                    AppUtils.getDelay(),
                    pi
                )
            }
        } catch (ex: Exception) {
        }
    }

    fun cancelAlarm(context: Context) {
        try {
            val intent = Intent(context, AlarmBroadcast::class.java)
            val sender: PendingIntent
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                    sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
                }
                else -> {
                    sender =
                        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }

            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(sender)
        } catch (e: Exception) {
        }
    }

    private fun sendNotification(context: Context, title: String, message: String, channelID:String) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On Android O and later the channel is created on every call; creating a channel with an
        // existing id again does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelID,
                "YOUR_CHANNEL_NAME",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = "YOUR_NOTIFICATION_CHANNEL_DESCRIPTION"
            notificationManager.createNotificationChannel(channel)
        }
        val notificationBuilder = NotificationCompat.Builder(context, channelID)
            .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
        notificationBuilder.setContentIntent(
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
        // The notification id is the current time in milliseconds truncated to an Int, so each
        // reminder gets a new id and earlier ones stay until dismissed.
        notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
    }
}
