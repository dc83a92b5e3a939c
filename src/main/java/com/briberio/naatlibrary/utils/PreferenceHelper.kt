/*
 * Keeps app settings and cached data in preferences through PreferencesUtils, each stored under a
 * fixed string key or under a key built from a type or a date. Model objects are saved as Gson
 * JSON strings and read back with Gson, and the getters catch parse errors, returning null or a
 * default instead. Most numbers are stored as ints, but the open counters are stored as strings
 * and parsed on read. updateCount reads, edits and rewrites the share-count model, so it relies on
 * getShareKalamCount and setShareKalamCount using the same key.
 */
package com.briberio.naatlibrary.utils

import android.content.Context
import com.google.gson.Gson
import com.briberio.naatlibrary.entities.AdmobRandomModel
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.InAppSubscriptionModel
import com.briberio.naatlibrary.entities.NaatBooksResponse
import com.briberio.naatlibrary.entities.ShareKalamCountModel

object PreferenceHelper {
    private val MAX_INC = 14 // font increment ranges from 0 to 14
    val DB_VERION_PREF = "DB_VERION_PREF"
    val KALAM_SHARE_COUNT = "KALAM_SHARE_COUNT"


    val FONT_INC = "FONT_INC"



    fun setShareKalamCount(shareKalamCountModel: ShareKalamCountModel, context: Context) {
        val gson = Gson()
        val json = gson.toJson(shareKalamCountModel)

        PreferencesUtils.setStringData(KALAM_SHARE_COUNT, json, context)
    }

    /**
     * Returns a fresh ShareKalamCountModel when nothing is stored or the stored JSON cannot be
     * parsed, so callers never receive null.
     */
    fun getShareKalamCount(context: Context): ShareKalamCountModel {
        var shareKalamCountModel = ShareKalamCountModel()
        try {
            val json = PreferencesUtils.getStringData(KALAM_SHARE_COUNT, context, "")
            val gson = Gson()
            // Gson returns null for an empty string; the default model is kept then.
            shareKalamCountModel = gson.fromJson(json, ShareKalamCountModel::class.java) ?: shareKalamCountModel
        } catch (e: Exception) {
        }

        return shareKalamCountModel
    }

    val HAMD_O_NAAT = "HAMD_O_NAAT"

    fun setOpennedHamdONaat(hamdNaatModel: HamdNaatModel?, context: Context) {
        val gson = Gson()
        // A null model is written as the JSON text "null", which getOpennedHamdONaat reads back as
        // null.
        val json = gson.toJson(hamdNaatModel)

        PreferencesUtils.setStringData(HAMD_O_NAAT, json, context)
    }

    fun getOpennedHamdONaat(context: Context): HamdNaatModel? {
        var hamdNaatModel: HamdNaatModel? = null
        try {
            val json = PreferencesUtils.getStringData(HAMD_O_NAAT, context, "")
            val gson = Gson()
            hamdNaatModel = gson.fromJson(json, HamdNaatModel::class.java)
        } catch (e: Exception) {
        }

        return hamdNaatModel
    }

    fun setDbVersion(version: Int, context: Context) {
        PreferencesUtils.setIntData(DB_VERION_PREF, version, context)
    }

    /**
     * Returns 0 when no version has been saved yet.
     */
    fun getOldDBVersion(context: Context): Int {
        return PreferencesUtils.getIntData(DB_VERION_PREF, context, 0)
    }

    fun setFontInc(inc: Int, context: Context) {
        var inc = inc

        // Clamps the value into the 0..MAX_INC range; for example, 20 is stored as 14 and -3 as 0.
        if (inc < 0) {
            inc = 0
        } else if (inc > MAX_INC) {
            inc = MAX_INC
        }

        PreferencesUtils.setIntData(FONT_INC, inc, context)
    }

    fun getFontInc(context: Context): Int {
        return PreferencesUtils.getIntData(FONT_INC, context, 0)
    }

    fun getIsMinFontInc(context: Context): Boolean {
        // Treats any stored value at or below 0 as the minimum, matching the clamp in setFontInc.
        return PreferencesUtils.getIntData(FONT_INC, context, 0) <= 0
    }

    fun getIsMaxFontInc(context: Context): Boolean {
        return PreferencesUtils.getIntData(FONT_INC, context, 0) >= MAX_INC
    }

    /**
     * Tracks which kalams were shared on the current UTC day. On the same day a kalam is appended
     * only if no entry matches its srNo, poetsName and title; on a new day the list is replaced by
     * this kalam alone. For example, sharing A, then A again, then B on one day stores [A, B], and
     * sharing C the next day stores [C].
     */
    fun updateCount(context: Context?, hamdNaatModel: HamdNaatModel) {
        if (context != null) {
            var currentDate = AppUtils.getCurrentDate("yyyy-MM-dd", AppConstants.UTC)
            var shareKalamCountModel = getShareKalamCount(context)

            if (currentDate == shareKalamCountModel.date) {
                var isAlreadyAdded = false
                for (model in shareKalamCountModel.hamdNaatModels) {
                    if (model.srNo == hamdNaatModel.srNo && model.poetsName == hamdNaatModel.poetsName && model.title == hamdNaatModel.title){
                        isAlreadyAdded = true
                        break
                    }
                }

                if (!isAlreadyAdded) {
                    shareKalamCountModel.hamdNaatModels.add(hamdNaatModel)
                }
            } else {
                shareKalamCountModel.hamdNaatModels = ArrayList()
                shareKalamCountModel.hamdNaatModels.add(hamdNaatModel)
            }

            // The date is written on every call, so the next call compares against today's date.
            shareKalamCountModel.date = currentDate
            setShareKalamCount(shareKalamCountModel, context)
        }
    }

    /**################################## Notificaiton Time Set in pereference###########################*/
    fun getNotificationTime(context: Context): String {
        // Uses an empty string as the default when no notification time has been set.
        return PreferencesUtils.getStringData("NOTIFICATION_TIME", context, "").toString()
    }

    fun setNotificationTime(context: Context, time: String) {
        PreferencesUtils.setStringData("NOTIFICATION_TIME", time, context)
    }

    /**
     * The key is suffixed with type, so each data type keeps its own last-update time.
     */
    fun getLastDataUpdateDateWithTime(context: Context, type: String): String {
        return PreferencesUtils.getStringData("LastDataUpdateDate_$type", context, "").toString()
    }

    fun setLastDataUpdateDate(context: Context, type: String, time: String) {
        PreferencesUtils.setStringData("LastDataUpdateDate_$type", time, context)
    }

    /**
     * Naat books response
     */
    val NAAT_BOOKS_RESPONSE = "NAAT_BOOKS_RESPONSE"

    fun setNaatBooksResponse(naatBooksResponse: NaatBooksResponse?, context: Context) {
        val gson = Gson()
        val json = gson.toJson(naatBooksResponse)
        PreferencesUtils.setStringData(NAAT_BOOKS_RESPONSE, json, context)
    }

    fun getNaatBooksResponse(context: Context): NaatBooksResponse? {
        var naatBooksResponse: NaatBooksResponse? = null
        try {
            val json = PreferencesUtils.getStringData(NAAT_BOOKS_RESPONSE, context, "")
            val gson = Gson()
            naatBooksResponse = gson.fromJson(json, NaatBooksResponse::class.java)
        } catch (e: Exception) {
        }

        return naatBooksResponse
    }

    val KALAM_OPEN_COUNT = "KALAM_OPEN_COUNT"
    val DASHBOARD_OPEN_COUNT = "DASHBOARD_OPEN_COUNT"
    fun setKalamOpenedCount(count: Int, context: Context) {
        PreferencesUtils.setStringData(KALAM_OPEN_COUNT, count.toString(), context)
    }

    /**
     * Falls back to 0 when the stored string is missing or is not a number.
     */
    fun getKalamOpenedCount(context: Context): Int {
        var count = 0
        try {
            var storedCount = PreferencesUtils.getStringData(KALAM_OPEN_COUNT, context, "0")
            count = storedCount!!.toInt()
        } catch (e: Exception) {
        }


        return count
    }


    fun setDashboardOpenedCount(count: Int, context: Context) {
        PreferencesUtils.setStringData(DASHBOARD_OPEN_COUNT, count.toString(), context)
    }

    /**
     * Unlike the kalam counter, this counter defaults to 1, both when it is unset and when parsing
     * fails.
     */
    fun getDashboardOpenedCount(context: Context): Int {
        var count = 1
        try {
            var storedCount = PreferencesUtils.getStringData(DASHBOARD_OPEN_COUNT, context, "1")
            count = storedCount!!.toInt()
        } catch (e: Exception) {
        }


        return count
    }


    val BANNER_LOAD_COUNT = "BANNER_LOAD_COUNT"
    val INTERSTITIAL_LOAD_COUNT = "INTERSTITIAL_LOAD_COUNT"

    /**
     * The key joins the ad type with today's yyyy-MM-dd date, so each day keeps a separate count
     * and getAdLoadCount returns 0 on a new day.
     */
    fun setAdLoadCount(context: Context, adType: String, count: Int) {
        PreferencesUtils.setIntData(adType + AppUtils.getCurrentDate("yyyy-MM-dd"), count, context)
    }

    fun getAdLoadCount(context: Context, adType: String): Int {
        return PreferencesUtils.getIntData(adType + AppUtils.getCurrentDate("yyyy-MM-dd"), context, 0)
    }

    val ADMOB_RANDOM = "ADMOB_RANDOM"

    fun setAdmobRandom(context: Context, admobRandomModel: AdmobRandomModel) {
        try {
            // If randomNumber is null or cannot be converted, the exception is printed and the
            // previous value stays; getAdmobRandom returns 6 until a value is stored.
            PreferencesUtils.setIntData(ADMOB_RANDOM, admobRandomModel.randomNumber!!.toInt(), context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAdmobRandom(context: Context): Int {
        return PreferencesUtils.getIntData(ADMOB_RANDOM, context, 6)
    }

    /**In App Purchase Management*/
    val IN_APP_PURCHASE_SUBSCRIPTION = "IN_APP_PURCHASE_SUBSCRIPTION"

    fun setInAppPurchaseSubscription(context: Context, inAppSubscriptionModel: InAppSubscriptionModel?) {
        if (inAppSubscriptionModel != null) {
            val gson = Gson()
            val json = gson.toJson(inAppSubscriptionModel)
            PreferencesUtils.setStringData(IN_APP_PURCHASE_SUBSCRIPTION, json, context)
        } else {
            // Clearing stores an empty string, which Gson parses as null, so
            // getInAppPurchaseSubscription then returns null.
            PreferencesUtils.setStringData(IN_APP_PURCHASE_SUBSCRIPTION, "", context)
        }
    }

    fun getInAppPurchaseSubscription(context: Context): InAppSubscriptionModel? {
        var inAppSubscriptionModel: InAppSubscriptionModel? = null
        try {
            val json = PreferencesUtils.getStringData(IN_APP_PURCHASE_SUBSCRIPTION, context, "")
            val gson = Gson()
            inAppSubscriptionModel = gson.fromJson(json, InAppSubscriptionModel::class.java)
        } catch (e: Exception) {
        }

        return inAppSubscriptionModel
    }

}
