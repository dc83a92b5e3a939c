/*
 * Central, shared constants for the app: intent extra keys, broadcast action strings, content-type
 * and filter codes, date patterns, ad-frequency thresholds and external links, plus two functions
 * that build lists for filter and letter pickers. Most members are compile-time constants, but
 * apiThreadHoldInHours and the ad thresholds are plain vars on a singleton, so any code can change
 * them at runtime and every later reader sees the new value. getFilters and getUrduLetters build a
 * new ArrayList on each call, so one caller's changes to a list never reach another caller.
 */
package com.briberio.naatlibrary.utils

import com.briberio.naatlibrary.entities.FilterModel
import com.briberio.naatlibrary.entities.LineModel
import java.util.ArrayList

object AppConstants {
    const val NOTIFY_CHANNEL_ID = 101

    /**
     * String comparisons against these codes are case-sensitive, and the casing differs: TYPE_NAAT
     * is lowercase while TYPE_HAMAD and TYPE_MANQABAT are capitalised. TYPE_HAMADoNaat holds the
     * same text as the top-level IS_HAMD_O_NAAT key.
     */
    object ContentType {
        const val POET = "POET"
        const val KALAM_LIST = "KALAM_LIST"
        const val HISTORY = "HISTORY"
        const val BOOKMARKS = "BOOKMARKS"
        const val NAAT_BOOK = "NAAT_BOOK"

        const val TYPE_NAAT = "naat"
        const val TYPE_HAMAD = "Hamad"
        const val TYPE_MANQABAT = "Manqabat"
        const val TYPE_HAMADoNaat = "IS_HAMD_O_NAAT"
    }

    /**
     * A var with a default of 24, not a constant, so code that reads it gets whatever value was
     * last assigned to it during the process.
     */
    var apiThreadHoldInHours = 24

    /**
     * These units are plain strings, not java.util.concurrent.TimeUnit values, so they can only be
     * passed where a String is expected.
     */
    object TimeUnit {
        const val UNIT_SECONDS = "UNIT_SECONDS"
        const val UNIT_MINUTES = "UNIT_MINUTES"
        const val UNIT_HOURS = "UNIT_HOURS"
        const val UNIT_DAYS = "UNIT_DAYS"
        const val UNIT_WEEKS = "UNIT_WEEKS"
        const val UNIT_MONTHS = "UNIT_MONTHS"
    }

    const val INTENT_CHANNEL_MODEL = "INTENT_CHANNEL_MODEL"
    const val INTENT_ID = "INTENT_ID"

    /**
     * Fixed literal action names; a sender and its receiver only match when both use these same
     * constants, because any change in the text breaks the match.
     */
    const val ACTION_CLOSE = "packageName.stop"
    const val ACTION_PAUSE = "packageName.pause"
    const val ACTION_PAUSE_PLAY = "packageName.playPause"
    const val ACTION_GET_UPDATE = "packageName.getUpdate"
    const val ACTION_UPDATE_AUDIO_MODEL = "packageName.ACTION_UPDATE_AUDIO_MODEL"

    const val NAAT_MODEL = "NAAT_MODEL"

    const val TIME_NAAT_BOOKS_RESPONSE = "TIME_NAAT_BOOKS_RESPONSE"
    const val NAAT_BOOKS_LIST = "NAAT_BOOKS_LIST"
    const val TIME_CHANNEL_LIST = "TIME_CHANNEL_LIST"

    const val TIME_CHANNEL_DETAIL_RESPONSE = "TIME_CHANNEL_DETAIL_RESPONSE"
    const val BOOK_NAME = "BOOK_NAME"

    const val NAME = "NAME"
    const val IS_NAAT = "IS_NAAT"

    const val IS_HAMD = "IS_HAMD"
    const val IS_HAMD_O_NAAT = "IS_HAMD_O_NAAT"
    const val MANAQAB_AUTHORS = "MANAQAB_AUTHORS"
    const val TITLE_INTENT = "TITLE_INTENT"
    const val INTENT_PLAYER_MODEL = "INTENT_PLAYER_MODEL"
    const val INTENT_NETWORK_ERROR = "INTENT_NETWORK_ERROR"
    const val INTENT_IS_LOADING = "INTENT_IS_LOADING"
    const val INTENT_IS_PLAYING = "INTENT_IS_PLAYING"
    const val INTENT_IS_STOPPED = "INTENT_IS_STOPPED"
    /**
     * Int request code, kept apart from the Int NOTIFY_CHANNEL_ID above, which has a different
     * value.
     */
    const val REQUEST_CODE_SHARE_HAMD_O_NAAT = 1001

    // lower threshold -> show ads more frequently
    // higher threshold -> show ads less frequently
    // example -> if value is 4, ad will be shown every 4nd screen
    var INTERSTITIAL_AD_MOD_THRESHOLD: Int = 4
    /**
     * Like the interstitial threshold above, these three are vars, so their defaults of 20, 5 and
     * 5 can be replaced while the app runs.
     */
    var HISTORY_AD_THRESHOLD: Int = 20
    var FAVORITE_AD_REMINDER: Int = 5
    var SHARE_COPY_AD_REMINDER: Int = 5


    val HUAWEI_APP_ID = "HUAWEI_APP_ID_PLACEHOLDER"
    /**
     * Built once, when the object is first initialised, by inserting HUAWEI_APP_ID after a literal
     * "C". Changing the ID constant changes this link too.
     */
    val HUAWEI_APP_URL = "https://appgallery.cloud.huawei.com/marketshare/app/C$HUAWEI_APP_ID"


    object SocialAccount {
        const val YOUTUBE = "https://youtube.com/@examplechannel"
        const val FACEBOOK = "https://www.facebook.com/ExamplePage"
        const val FACEBOOK_PUBLISH_GROUP = "https://www.facebook.com/groups/000000000000000/?ref=share"
    }

    val phoneNumber = "+920000000000"


    /**
     * Each value is a full remote MP3 link including its query string, so it needs network access
     * when played.
     */
    object sampleAudios {
        const val sample10Sec = "https://cdn.pixabay.com/download/audio/2022/03/20/audio_605d0e80f1.mp3?filename=10-seconds-loop-2-97528.mp3&g-recaptcha-response=03AFcWeA5H42-7hul4_ydk9zN4QYk670iq0CifRmgX6qI2cCQ7jUIIeV6W044sshKkNap1wjH1jbjU-jJmBrnDeJTR77_dn0kXvOgNWITp9pQFRckYm7quFCoCR2U6xNsFj752GkBhliJCtfpqEI57vSDmGzkHcUkZRhfSoURzM44IWRCvFUPT01tTDFZiRaZI7tbCB8pCnqQVgNK92ggFdrrKYaRX7hNpXt9QQWVdcqa-vBmMpN_7grQ5C_N_OIcBnRhFyK5pU74-xMm6c2VUIkHsnPTd8ied5HSV_QDr51dBiAODST0w1W3tAvToEeUfXX22aVDl2kA0C2cCtYCOSpipMVzym2xXhmzAVYJM3CpeuO2qF8XMcUN6K90zUQmaV_9BK9qWyzXkPi5mq_kcbPJE5b6487x3Accwj0SvsKd-48oJEk-EF4cvkA8Dy0Gb2P49zUeQN1U3Si-am4pP4xeE8WJSbPxIjgFyQhkCZHSLGcMhkzpzX_bcSj7Ung75Id8SYJPXNR-WF1qsJ02ELrfIid9_5RepcQ&remote_template=1"
        const val sample8Sec = "https://cdn.pixabay.com/download/audio/2023/02/13/audio_6e50f93c30.mp3?filename=aggressive-huge-hit-logo-139134.mp3&g-recaptcha-response=03AFcWeA7mlLWFwelp2guxp-EDI1dZN8agSNMC3YxwswWAVdBM4dXlO9MgtMM7GSqUykOahXBrpoJ3f3Fy1BnEUkztxNK-r9XhqEH9a_2h50ruZ-_i95cvv5Rv2BdnZO0nJn5jzixnE6nDlZ02LaSEud9MuGh1j_Z0tffqS5j6s1fsKrsksa0-nY2TuWqqutZyqAbXT0br0QVoo27VuyA1liGixrpR46ZOxiu9HZY6lynZ9KHREbaL6irXbocZM3DuQnyJLU_A3usy3gsEAgPtnvWoGyMr7xQD4CmRbxGnAPBx-i6WLcgNUSb8x3R9CNMhghOSuEDmeEoqMwTpHWAOZvPxWF2mWmE_6vKrPh3WEV7e2UdLiSjBgdAkeI7ebbR-Es8lDQB-4Wfiii8FreLEePsq4qkQLkITV_qQ0KgqytCOK57J2oFtADsDlYIXTEfv2wS5sYZYSyxKbPD_JqG6dlhkJoKtHfSL_iBxjMnA1skVeSw_9VPpXzZWcmWIkKPnPs17oFt7m5blObp-rHuYr-HZsGmPoEhZNg&remote_template=1"
        const val sample6Sec = "https://cdn.pixabay.com/download/audio/2022/01/08/audio_4820a20bac.mp3?filename=simple-clean-logo-13775.mp3&g-recaptcha-response=03AFcWeA51yMNWrJ3qK49fumyFz11o4ScyiLetXsjeZ1K9vbA-IHbK-WUfMNfz07_3WulipFvBfb6UC4x-pqDnDWuSVUjkN8J3-hLCOlfcjPUbR7l9KdhpYX3xfPXP9PRqVLmZeq9CEZ0oG0xAQq7aysuy1V_ojG0QMtdKSBrQ88bxbRDjBySJqLxzTDbiTA7jI-lxP5A2WSOwQczI_joVxT3_5yCN32JiNNfqkvJnpAlLuljaw-YL9u0jtY0X96Xzv67K3imzwiJ1jSggV5zqd8OGnLZLvMDphMVYmGuH8gbcrs2ksJe_cME9msXOgU-MPzu94d49m1Jjp6zTCaN2rUms-l1M4JsT9eGEJc44v_QMuIoCZ1XpG06oRxrHDoqHb7TtjWJ9IooETplFPJvjK5hMKjrIynbP-i3hPiw7eVVF5bjJQ2MvwxqAfUV4yNnehd6UQjETNbmy8-5cgsmGW8o6PUa5YRRCukKVxHxu5EWqP3dOOk8fTCmgYqCztRNoJMahCbXc6FdVmvqrRNVj4-yKY1RZW5TPTQ&remote_template=1"
        const val sample11Sec = "https://cdn.pixabay.com/download/audio/2023/03/09/audio_85ad75a35d.mp3?filename=dark-engine-logo-141942.mp3&g-recaptcha-response=03AFcWeA4mDC5frBLmmNzXf-3UHriZJRbcXfcAcg0JbAWA5eUQsPHUXyxKOTWK8huuSyP8JdXb84lO0RBrqk7AzyK58h5BA2S6E8tR1vI7YtAzUSo3sMuJ52AhVaFEPSMNY6ROmYTAUlZ2tXZX2i2qoZ5X4HlFnnpkHk_hoPXo1S4hK8kaBB4Xe5v5Qzmrmjk-xLRBp-28any2pFjWVQjyKkBZdDOuk3tdjRw6u7UjlsixRbJbv_NGRpwVYcWoK1FX65_4lvPXY02hZptAjG77LnTxFlWyu-EfMRLc7fieeAxfn8bpm1zvO8LreQ9mQft6B0ie7vP37iBVct7ZuiJSTymVbwv92jpAw2xX-fhtnYLb9hpGpvIaIf_e13Gl4vlyoLk7nqpRtWrOxs9-cn5xcacBwRr7rQzJGDT2BcsB_AaSi4a6wuiQzr-xElJMGbNB09j7oLr-BSS-W3vWDZ09ECdGBhVuK-u6BenFP0Z6Nn3bvylsIShHMikkf5vFIP7DlnXe_c4WxjeCVhaV0Nf_RgcPGODmJ3UPVw&remote_template=1"
    }


    object InAppPurchaseSubscriptions {
        const val BASIC = "monthly_subscription"
    }


    /**
     * These lowercase codes are the second argument that getFilters passes into each FilterModel.
     */
    object FilterType {
        const val complete = "complete"
        const val popular = "popular"
        const val new = "new"
        const val urdu = "urdu"
        const val punjabi = "punjabi"
        const val arabic = "arabic"
    }

    // for api date

    const val DATE_FORMATE_SERVER: String = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'"
    /**
     * Same pattern as DATE_FORMAT_yyyy_mm_dd below, so either gives the same output.
     */
    const val DATE_FORMATE_SERVER_SEND: String = "yyyy-MM-dd"
    const val DATE_FORMATE_SERVER_SEND_HAMD_O_NAAT_LIST: String = "yyyy-MM-dd HH:mm:ss"
    /**
     * hh is the 12-hour hour and aaa the AM/PM marker, so 14:05 formats as "02:05:PM" after the
     * date part.
     */
    const val DATE_FORMATE_Notification: String = "yyyy-MM-dd_hh:mm:aaa"
    /**
     * Uses the 12-hour hh with no AM/PM marker, so 02:05 and 14:05 both format as "02:05",
     * followed by the seconds.
     */
    const val DATE_FORMAT_LAST_SEEN: String = "yyyy-MM-dd_hh:mm:ss"
    const val DATE_FORMAT_yyyy_mm_dd: String = "yyyy-MM-dd"

    val UTC: String = "UTC"


    /**
     * Returns six FilterModel entries in a fixed order. Only the first passes true as its third
     * argument; the rest take the constructor's default for that parameter, so the
     * complete-collection filter is the one marked from the start.
     */
    fun getFilters(): ArrayList<FilterModel> {
        val arrayList: ArrayList<FilterModel> = ArrayList()
        arrayList.add(FilterModel("مکمل مجموعہ", FilterType.complete, true))
        arrayList.add(FilterModel("مشہور کلام", FilterType.popular))
        arrayList.add(FilterModel("نیا شامل کردہ", FilterType.new))
        arrayList.add(FilterModel("اُردو کلام", FilterType.urdu))
        arrayList.add(FilterModel("پنجابی کلام", FilterType.punjabi))
        arrayList.add(FilterModel("عربی کلام", FilterType.arabic))
        return arrayList
    }

    /**
     * Builds a fresh list of 37 single-letter LineModel entries. The order in which they are added
     * is the order callers receive them in, so adding or moving a letter changes the position of
     * every entry after it.
     */
    fun getUrduLetters(): ArrayList<LineModel> {
        val arrayList: ArrayList<LineModel> = ArrayList()
        arrayList.add(LineModel("آ"))
        arrayList.add(LineModel("ا"))
        arrayList.add(LineModel("ب"))
        arrayList.add(LineModel("پ"))
        arrayList.add(LineModel("ت"))
        arrayList.add(LineModel("ٹ"))
        arrayList.add(LineModel("ث"))
        arrayList.add(LineModel("ج"))
        arrayList.add(LineModel("چ"))
        arrayList.add(LineModel("ح"))
        arrayList.add(LineModel("خ"))
        arrayList.add(LineModel("د"))
        arrayList.add(LineModel("ڈ"))
        arrayList.add(LineModel("ذ"))
        arrayList.add(LineModel("ر"))
        arrayList.add(LineModel("ڑ"))
        arrayList.add(LineModel("ز"))
        arrayList.add(LineModel("ژ"))
        arrayList.add(LineModel("س"))
        arrayList.add(LineModel("ش"))
        arrayList.add(LineModel("ص"))
        arrayList.add(LineModel("ض"))
        arrayList.add(LineModel("ط"))
        arrayList.add(LineModel("ظ"))
        arrayList.add(LineModel("ع"))
        arrayList.add(LineModel("غ"))
        arrayList.add(LineModel("ف"))
        arrayList.add(LineModel("ق"))
        arrayList.add(LineModel("ک"))
        arrayList.add(LineModel("گ"))
        arrayList.add(LineModel("ل"))
        arrayList.add(LineModel("م"))
        arrayList.add(LineModel("ن"))
        arrayList.add(LineModel("و"))
        arrayList.add(LineModel("ہ"))
        arrayList.add(LineModel("ی"))
        arrayList.add(LineModel("ے"))
        return arrayList
    }


    // Firebase Events
    object FireAnalyticsEvents{
        /**
         * Event name strings passed to analytics; renaming one starts a new event name rather than
         * continuing the existing one.
         */
        const val copyKalam = "copyKalam"
        const val copyFUllHamdoNaat = "copyFUllHamdoNaat"
    }

    /**
     * Unlike the ad thresholds, this is a val, so its value of 50 cannot be changed at runtime.
     */
    val SHARE_MAX_COUNT = 50

}
