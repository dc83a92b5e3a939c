/*
 * For any broadcast, passes the stored opened item to PreferenceHelper.updateCount if one exists,
 * then always clears it by storing null. A null context does nothing.
 */
package com.briberio.naatlibrary.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ShareIntentBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        context?.let {
            val hamdONaatModel = PreferenceHelper.getOpennedHamdONaat(it)
            hamdONaatModel?.let {
                PreferenceHelper.updateCount(context, it)
            }

            PreferenceHelper.setOpennedHamdONaat(null, context)
        }

    }

}
