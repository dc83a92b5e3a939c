/*
 * Groups the app's shared helpers for sharing and copying text, opening store, video and social
 * pages, formatting and comparing dates, starting and updating the player service through intents,
 * animating views, and reading or writing a few SharedPreferences flags. Most helpers stand alone
 * and only need a Context or Activity from the caller. getLines formats a HamdNaatModel's text for
 * the share helpers, and getTargets and getConcatenateText add the store link to the shared text.
 * isNeedToCallAPI chains getCurrentDate, the string form of getDateDifference and
 * getDateObjFromString. The one piece of mutable shared state is myKey, which both kalam-key
 * preference helpers overwrite whenever they get a non-empty key.
 */
package com.briberio.naatlibrary.utils

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.briberio.naatlibrary.MyApplication
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.NaatBooksResponseItem
import com.briberio.naatlibrary.entities.PlayerModel
import com.briberio.naatlibrary.services.CustomBooleanList
import com.briberio.naatlibrary.services.PlayerService

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.SequenceInputStream
import java.net.URL
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.random.Random

import kotlinx.coroutines.Job

/**
 * As a Kotlin object there is a single instance per process, so myKey set by one caller is the
 * value every later caller sees.
 */
object AppUtils {

    /**
     * Gates debugPrintln; while this stays false no debug text is printed anywhere.
     */
    private val isDedugging = false
    /**
     * Name of the SharedPreferences file that holds the kalam flags written and read below.
     */
    val myPref = "KALAMDATA"
    /**
     * Default preference key, replaced by any non-empty key passed to saveKalamKeyToPreferences or
     * getKalamKeyFromPreferences; later calls with a null or empty key reuse the last one stored
     * here.
     */
    var myKey = "KALAMKEY"

    // Function to set the locale
    fun setLocale(activity: Activity, languageCode: String) {
        // Changes both the JVM default locale and this activity's resource configuration; only
        // resources looked up after the call use the new language, so views that already show text
        // keep it until they are reloaded.
        val locale = Locale(languageCode) // Set the locale based on the language code
        Locale.setDefault(locale)
        val config = activity.resources.configuration
        config.setLocale(locale)
        activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
    }


    // Checks whether the current locale is Urdu
    fun isUrdu(activity: Activity): Boolean {
        // Compares the whole locale string with "ur" ignoring case, so a locale that also carries
        // a region, whose string is "ur_" followed by the region, returns false.
        var isUrdu = false
        val locale = activity.getResources().getConfiguration().locale
        val lang = locale.toString()
        if (lang.equals("ur", true))
            isUrdu = true
        return isUrdu
    }

    /**
     * With includeFacebook the system chooser lists every text/plain handler and gets the text as
     * passed; otherwise getTargets builds one explicit intent per allowed package with the store
     * link appended, and the chooser is built from them.
     */
    fun shareTextIntent(activity: Activity, textToShare: String, includeFacebook: Boolean) {
        if (includeFacebook) {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            share.putExtra(Intent.EXTRA_TEXT, textToShare)
            activity.startActivity(Intent.createChooser(share, null))
        } else {
            // The first target becomes the chooser's main intent and the rest go in
            // EXTRA_INITIAL_INTENTS; removeAt(0) throws if no allowed app handles text/plain, so
            // at least one must be installed.
            val targets = getTargets(activity, textToShare)
            val chooser = Intent.createChooser(targets.removeAt(0), null)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toTypedArray())
            activity.startActivity(chooser)
        }
    }

    /**
     * Formats the model with getLines, which throws on a null model, stores it through
     * PreferenceHelper before the chooser opens, and attaches an IntentSender so the chosen target
     * is reported back by broadcast.
     */
    fun shareTextIntentWithBradCast(activity: Activity, hamdNaatModel: HamdNaatModel?) {
        val textToShare = getLines(hamdNaatModel)
        val targets = getTargets(activity, textToShare)

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            textToShare + " " + getConcatenateText(activity)
        )
        shareIntent.type = "text/plain"
        PreferenceHelper.setOpennedHamdONaat(hamdNaatModel, activity)

        val actionIntent = Intent(activity, ShareIntentBroadcastReceiver::class.java)
        // The explicit receiver intent carries the action "showmessage", which is set on every
        // broadcast this sender delivers.
        actionIntent.setAction("showmessage")
        var pendingIntent: PendingIntent? = null
        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used there
        // and FLAG_ONE_SHOT on older versions; both use request code 0, so repeated calls share
        // the same PendingIntent identity.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                activity,
                0,
                actionIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getBroadcast(
                activity,
                0,
                actionIntent,
                PendingIntent.FLAG_ONE_SHOT
            )
        }
        // The chooser reports the chosen target through this sender, which reaches the receiver
        // that counts the share.
        activity.startActivity(
            Intent.createChooser(
                shareIntent,
                null,
                pendingIntent.intentSender
            )
        )
    }

    /**
     * Queries every activity that accepts text/plain and makes one package-bound intent per
     * result, in the order the package manager returns them, skipping the single package compared
     * below; a package with several share activities yields several identical intents.
     */
    private fun getTargets(activity: Activity, textToShare: String): ArrayList<Intent> {
        val targets = ArrayList<Intent>()
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        val resInfo = activity.packageManager.queryIntentActivities(share, 0)

        for (resolveInfo in resInfo) {
            val packageName = resolveInfo.activityInfo.packageName
            if (packageName != "com.facebook.katana") {
                val targetShare = Intent(Intent.ACTION_SEND)
                targetShare.type = "text/plain"
                targetShare.putExtra(Intent.EXTRA_TEXT, textToShare + " " + getConcatenateText(activity))
                targetShare.setPackage(packageName)
                targets.add(targetShare)
            }
        }
        return targets
    }

    /**
     * Turns the model's lines into stanzas separated by a blank line: text that already has stanza
     * breaks keeps them, otherwise lines are grouped by the model's spacing value; the !! makes a
     * null model throw NullPointerException.
     */
    fun getLines(hamdNaatModel: HamdNaatModel?): String {
        hamdNaatModel!!
        var proccessedText = ""
        var allLines = ""

        val arrayOfString = hamdNaatModel.lines.replace("\r", "").split("\n")
        for (line in arrayOfString) {
            // The separator is added before the blank check, so a blank line after text still
            // contributes a newline: "a", "", "b" rebuilds as "a\n\nb". Only blank lines before
            // the first text vanish, and lines of spaces become empty.
            if (allLines.length != 0) {
                allLines += "\n"
            }
            // Skip blank lines
            if (line.replace(" ", "").length == 0) {
                continue
            }
            allLines += line
        }
        // If every line was empty or spaces only, allLines is empty and the method returns an
        // empty string.
        var linesArray = allLines.split("\n\n")
        if (linesArray.isNotEmpty() && linesArray.get(0).replace(" ", "").isNotEmpty()) {
            // With existing stanza breaks each part is emitted followed by a blank line, for
            // example "a\nb\n\nc" becomes "a\nb\n\nc\n\n".
            if (allLines.split("\n\n").size > 1) {
                val linesArrayStung = ArrayList<String>(allLines.split("\n\n"))
                for (i in 0 until linesArrayStung.size) {
                    proccessedText += linesArrayStung[i] + "\n\n"
                }
            } else {
                // Without stanza breaks the raw model text is split again, after literal
                // backslash-n sequences are turned into newlines, and regrouped by spacing.
                var linesArrayStung = ArrayList<String>(
                    hamdNaatModel.lines.replace("\n", "\n").replace("\\n", "\n").split("\n")
                )

                //to fix if spacing is empty or space
                try {
                    // A spacing of only spaces is replaced by "2", and the catch sets "2" as well,
                    // so the parsing below starts from a non-blank value.
                    if (hamdNaatModel.spacing.replace(" ", "").length == 0)
                        hamdNaatModel.spacing = "2"
                } catch (e: Exception) {
                    hamdNaatModel.spacing = "2"
                }

                //Spice and span mismatch fix to fix current pager above stanza for more than one as we have added empty string at index 0
                var linesPerStanza = 2 //Default spacing
                // Spacing larger than the line count is capped to that count, and zero, negative
                // or non-numeric spacing keeps 2: with 3 lines, "4" gives 3, "0" gives 2 and "abc"
                // makes toInt throw, leaving 2. The count used is taken before the placeholder is
                // inserted.
                try {
                    if (hamdNaatModel.spacing.toInt() > linesArrayStung.size)
                        linesPerStanza = linesArrayStung.size
                    else if (hamdNaatModel.spacing.toInt() > 0)
                        linesPerStanza = hamdNaatModel.spacing.toInt()
                } catch (e: Exception) {

                }
                // A placeholder at index 0 makes k a 1-based line number, so
                // k % linesPerStanza == 0 closes a stanza after every linesPerStanza lines; it is
                // added even if toInt threw, so the first line is never skipped.
                linesArrayStung.add(0, "")
                var eachSpanningKalaam = ArrayList<String>()

                // Trace with 5 lines and linesPerStanza 2: k=2 closes "L1\nL2", k=4 closes
                // "L3\nL4", and k=5, the last index, closes "L5" through the else branch, so the
                // result is "L1\nL2\n\nL3\nL4\n\nL5\n\n".
                for (k in 1 until linesArrayStung.size) {
                    eachSpanningKalaam.add(linesArrayStung[k])

                    // Check if the current position is a multiple of linesPerStanza
                    if (k % linesPerStanza == 0 && k >= linesPerStanza - 1) {
                        // Join the elements of the sublists into a single paragraph and add it to the output list
                        var paragraph = ""
                        for (i in 0 until eachSpanningKalaam.size) {
                            paragraph += eachSpanningKalaam[i]
                            if (i < eachSpanningKalaam.size - 1) paragraph += "\n"
                        }
                        proccessedText += "$paragraph\n\n"
                        // Clear the current sublist to start a new one
                        eachSpanningKalaam = ArrayList()
                    }
                    // Check if the current position is the last position in the list
                    else if (k >= linesArrayStung.size - 1) {
                        // Join the elements of the sublists into a single paragraph and add it to the output list
                        var paragraph = ""
                        for (i in 0 until eachSpanningKalaam.size) {
                            paragraph += eachSpanningKalaam[i]
                            if (i < eachSpanningKalaam.size - 1) paragraph += "\n"
                        }
                        proccessedText += "$paragraph\n\n"
                        // Clear the current sublist to start a new one
                        eachSpanningKalaam = ArrayList()
                    }
                }
            }
        }

        // Every stanza, including the last, is followed by "\n\n", so any non-empty result ends
        // with a blank line.
        return proccessedText
    }


    /**
     * If the clipboard service is unavailable nothing is copied and no toast appears; the clip
     * label is always "label".
     */
    fun copyTextToClipBoard(
        activity: Activity,
        textToCopy: String,
        showSuccessToast: Boolean,
        toastMsg: String
    ) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("label", textToCopy)
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip)
            if (showSuccessToast)
                Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * isHuawei always returns false, so this takes the store-app branch; the flags keep the store
     * out of this app's back stack and let it open as a separate document task.
     */
    fun giveRating(activity: Activity) {
        if (AppUtils.isHuawei()) {
            goForHuaweiRating(activity);
        } else {
            val uri = Uri.parse("market://details?id=" + activity.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                activity.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // If no app handles the market scheme, the web store link opens instead; a failure
                // here is not caught and reaches the caller.
                val uri1 = Uri.parse(AppUtils.getPlayStoreLink(activity))
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri1))
            }
        }
    }

    /**
     * Opens the app-market URI only when one of its handlers belongs to the exact package checked
     * below, by making the intent explicit for that component; otherwise
     * AppConstants.HUAWEI_APP_URL opens in whatever handles web links.
     */
    private fun goForHuaweiRating(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id="+activity.getPackageName()));
        var openWebStore = true;
        val resolveInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
        for (info in resolveInfos) {
            if ((info.activityInfo.applicationInfo.packageName == "com.huawei.appmarket")) {
                val componentName = ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);
                activity.startActivity(intent);
                openWebStore = false;
                break;
            }
        }
        if (openWebStore) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.HUAWEI_APP_URL)))
        }
    }

    /**
     * Web store address built from the running package name; the share texts and the rating
     * fallback both use it.
     */
    fun getPlayStoreLink(activity: Activity): String {
            return "http://play.google.com/store/apps/details?id=" + activity.packageName
    }

    /**
     * Ignores the activity and returns the constant store address.
     */
    fun getHuaweiStoreLink(activity: Activity): String {
        return AppConstants.HUAWEI_APP_URL
    }

    /**
     * There is no fallback, so startActivity throws ActivityNotFoundException when nothing can
     * view the link.
     */
    fun viewOtherApps(activity: Activity) {
        // More apps to show.
        var link = "https://play.google.com/store/apps/developer?id=SampleDevStudio"
        val uri = Uri.parse(link)
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Formats the current instant with the given pattern in the default locale; an empty timeZone
     * keeps the device zone, and TimeZone.getTimeZone maps an unknown zone ID to GMT.
     */
    fun getCurrentDate(dateFormate: String, timeZone: String = ""): String {

        val currentTime = Calendar.getInstance().time
        debugPrintln("Current time => $currentTime")

        val df = SimpleDateFormat(dateFormate, Locale.getDefault())
        // set your timezone here
        if (timeZone.length > 0) df.timeZone = TimeZone.getTimeZone(timeZone)
        return df.format(currentTime)
    }

    /**
     * Starts with two newlines so it can follow the shared text directly, then adds the two string
     * resources and the web store link.
     */
    fun getConcatenateText(activity: Activity): String {
        return "\n\n" + activity.getString(R.string.share_using) + " " + activity.getString(R.string.app_name_en) +
            "\n\nGoogle Play store Link:\n" + getPlayStoreLink(activity)

    }

    // slide the view from top of itself to above or hide
    fun slideToAbove(view: View, duration: Long, finalVisibility: Int) {
        // The Y delta runs from 1.0 to 0.0 of the view's own height, so the view moves up from one
        // height below its final spot into place; fillAfter holds the end frame until the listener
        // clears the animation.
        val slide: Animation
        slide = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        )
        slide.duration = duration
        slide.fillAfter = true
        slide.isFillEnabled = true
        view.startAnimation(slide)
        // Attaching the listener after startAnimation still works because the animation only
        // starts running on a later frame.
        slide.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view.clearAnimation()

                // make new layout params to disable the margins if any
                val params = RelativeLayout.LayoutParams(view.width, view.height)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                view.layoutParams = params
                view.visibility = finalVisibility
            }
        })
    }

    // expand a view with animation
    fun expand(v: View) {
        // Measures the view at the parent's exact width with unbounded height to find its full
        // height, then grows it from 1 pixel; the parent must be a View or the cast throws.
        val parent = v.parent as View
        v.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val height = v.measuredHeight
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Height grows in proportion to time, for example 150 px halfway when the full
                // height is 300 px, and ends as WRAP_CONTENT so later content changes resize the
                // view.
                v.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (height * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        a.duration = 500
        v.startAnimation(a)
    }

    // collapse a view with animation
    fun collapse(v: View) {
        // Shrinks from the last measured height to zero over 500 ms; on the final frame the view
        // becomes GONE, and its height stays at the last value set, which expand later resets to
        // 1.
        val height = v.measuredHeight
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height = height - (height * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        a.duration = 500
        v.startAnimation(a)
    }

    /**
     * The getter rebuilds the list on every read and returns one of its seven messages at random,
     * since nextInt's upper bound is exclusive and gives an index from 0 to 6; two reads can
     * differ.
     */
    val reminderNotification: String
        get() {
            val arrayList = ArrayList<String>()
            arrayList.add("باقاعدگی سے نعت پڑھنا عاشقانِ رسولﷺ کا معمول ہے۔")
            arrayList.add("نعت پڑھنا صحابہ رضی اللہ عنہ کی سنت ہے۔")
            arrayList.add("نعت پڑھیں اور حضور ﷺ سے اپنا روحانی تعلق مضبوط کریں۔")
            arrayList.add("نعت پڑھنا حضرت حسان بن ثابتؓ کی سنت ہے نعت سننا نبی کریم ﷺ کی سنت ہے۔")
            arrayList.add("حضور ﷺ کی نعت کی برکت سے دنیا اور آخرت میں آسانیاں ملتی ہیں۔")
            arrayList.add("دل سے ادا کیے گے نعتیہ اشعار حضورﷺ کے بارگاہ میں سنے جاتے ہیں۔")
            arrayList.add("بچوں کے سامنے نعت پڑھنا اُنکو عشقِ رسولﷺ سیکھانے کا آسان ترین طریقہ ہے۔")
            return arrayList[Random.nextInt(0, arrayList.size)]
        }

    /**
     * Formats today's date, parses it back to midnight in the default zone, adds seven days and
     * appends the fixed suffix "_06:00:pm"; if parsing fails the calendar keeps the current time,
     * which prints the same date.
     */
    fun getNotificatioTime(context: Context): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val strDate = sdf.format(Date())
        val format = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()

        try {
            c.time = format.parse(strDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        c.add(Calendar.DATE, 7)
        val format2 = SimpleDateFormat("yyyy-MM-dd")

        return format2.format(c.time) + "_06:00:pm"
    }

    /**
     * Overwrites mergedFile with the raw bytes of each existing file in list order, copied 1024
     * bytes at a time; missing files are skipped. IOExceptions are printed rather than thrown, so
     * a failure can leave a partly written file.
     */
    fun mergeMedia(mergedFile: File, mp3Files: ArrayList<File>) {
        var fos: FileOutputStream? = null
        var fis: FileInputStream? = null
        try {
            fos = FileOutputStream(mergedFile)
            fis = FileInputStream(mergedFile)
            // Write the audio data for each file to the output stream
            for (file in mp3Files) {
                if (file.exists()) {
                    val partInput = FileInputStream(file)
                    val sis = SequenceInputStream(fis, partInput)
                    var bytesRead: Int
                    val buffer = ByteArray(1024)
                    try {
                        while (true) {
                            bytesRead = partInput.read(buffer)
                            if (bytesRead == -1) break //end of file reached, exiting loop
                            fos.write(buffer, 0, bytesRead)
                        }
                    } finally {
                        partInput.close()
                        sis.close()
                    }
                }
            }
            fos.flush()
            fos.close()
            fis.close()

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (fos != null) {
                    fos.flush()
                    fos.close()
                }
                if (fis != null) {
                    fis.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stops PlayerService and ignores any exception from the call.
     */
    fun stopPlayerService(context: Context) {
        try {
            context.stopService(Intent(context, PlayerService::class.java))
        } catch (e: Exception) {
        }
    }

    /**
     * The action set here replaces the one given in the constructor, so the broadcast and the
     * service start both carry the caller's action; from API 26 PlayerService must call
     * startForeground soon after each such start.
     */
    fun updatePlayerService(context: Context, action: String) {
        try {
            val broadcastIntent = Intent("player_action")
            broadcastIntent.action = action
            context.sendBroadcast(broadcastIntent)
            broadcastIntent.setPackage(context.packageName)

            val serviceIntent = Intent(context, PlayerService::class.java)
            serviceIntent.action = action
            ContextCompat.startForegroundService(context, serviceIntent)
        } catch (e: Exception) {
            debugPrintln("ex : " + e)
        }
    }

    /**
     * Like updatePlayerService, but the service intent also carries the PlayerModel under
     * "INTENT_PLAYER_MODEL"; every failure is swallowed silently.
     */
    fun updatePlayerAudioList(context: Context, action: String, playerModel: PlayerModel) {
        try {
            val broadcastIntent = Intent("player_action")
            broadcastIntent.action = action
            context.sendBroadcast(broadcastIntent)

            val serviceIntent = Intent(context, PlayerService::class.java)
            serviceIntent.action = action
            serviceIntent.putExtra("INTENT_PLAYER_MODEL", playerModel)
            ContextCompat.startForegroundService(context, serviceIntent)
        } catch (e: Exception) {

        }
    }


    /**
     * Returns dateTwo minus dateOne in the chosen unit; if either string fails to parse, !! throws
     * inside the inner try and the method returns 0, which looks the same as equal dates.
     */
    fun getDateDifference(
        dateOne: String,
        dateTwo: String,
        dateFormate: String,
        timeUnit: String
    ): Int {
        var diff = 0
        try {
            var expiryDate1 = getDateObjFromString(dateOne, dateFormate)
            var currentDate1 = getDateObjFromString(dateTwo, dateFormate)
            try {
                diff = getDateDifference(expiryDate1!!, currentDate1!!, timeUnit)
            } catch (e: Exception) {
                debugPrintln("e : " + e)
            }
        } catch (ex: Exception) {
            debugPrintln("ex : " + ex)
        }
        return diff
    }

    /**
     * Uses the default locale and zone; SimpleDateFormat is lenient by default, so out-of-range
     * fields roll over instead of failing, and any parse error gives null.
     */
    fun getDateObjFromString(date: String, dateFormate: String): Date? {
        val sdf = SimpleDateFormat(dateFormate)
        var dtObj: Date? = null

        try {
            dtObj = sdf.parse(date)
        } catch (e: Exception) {
        }
        return dtObj
    }


    /**
     * Each unit truncates toward zero: 90 minutes later gives 1 for hours, 90 for minutes and 0
     * for days, and 90 minutes earlier gives -1 hour. Any unit name not listed returns days;
     * seconds past the Int range wrap in toInt.
     */
    fun getDateDifference(dateOne: Date, dateTwo: Date, timeUnit: String): Int {
        val diffMillies: Long = dateTwo.getTime() - dateOne.getTime()
        val diffDays = diffMillies / (24 * 60 * 60 * 1000)
        val diffHours = diffMillies / (60 * 60 * 1000)
        val diffMinutes = diffMillies / (60 * 1000)
        val diffSeconds = diffMillies / 1000
        when (timeUnit) {
            "UNIT_HOURS" -> return diffHours.toInt()
            "UNIT_MINUTES" -> return diffMinutes.toInt()
            "UNIT_SECONDS" -> return diffSeconds.toInt()
            else -> return diffDays.toInt()
        }

    }


    /**
     * Builds a send link with AppConstants.phoneNumber and the UTF-8 URL-encoded message, bound to
     * the messaging app's package; if that app is missing startActivity throws and a long toast
     * shows the number instead.
     */
    fun whatsappContact(context: Context, message: String) {
        try {
            context.getPackageManager()
            val intent = Intent(Intent.ACTION_VIEW)
            val url =
                "https://api.whatsapp.com/send?phone=" + AppConstants.phoneNumber + "&text=" + URLEncoder.encode(
                    message,
                    "UTF-8"
                )
            intent.setPackage("com.whatsapp")
            intent.setData(Uri.parse(url))

            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                context,
                "Please contact on Whatsapp: ${AppConstants.phoneNumber}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Replaces each ASCII digit on its own and leaves every other character unchanged, so "12"
     * becomes "۱۲".
     */
    fun convertEnglishNumbersToArabic(str: String): String {
        var newString = str.replace("0", "٠")
        newString = newString.replace("1", "۱")
        newString = newString.replace("2", "۲")
        newString = newString.replace("3", "۳")
        newString = newString.replace("4", "۴")
        newString = newString.replace("5", "۵")
        newString = newString.replace("6", "۶")
        newString = newString.replace("7", "۷")
        newString = newString.replace("8", "۸")
        newString = newString.replace("9", "۹")
        return newString
    }

    /**
     * The app URI scheme is tried first and the web watch page on ActivityNotFoundException; if
     * neither resolves, the second startActivity throws to the caller.
     */
    fun playYoutubeLink(context: Context, youtubeID: String) {
        val appIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("vnd.youtube:$youtubeID")
        )
        val webIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://www.youtube.com/watch?v=$youtubeID")
        )
        try {
            context.startActivity(appIntent)
        } catch (ex: ActivityNotFoundException) {
            context.startActivity(webIntent)
        }
    }


    /**
     * Tries the video app's package first, then any handler for the URL; if both fail nothing
     * happens.
     */
    fun openYoutubeChannel(context: Context, youtubeURL: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage("com.google.android.youtube")
            intent.data = Uri.parse(youtubeURL)
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(youtubeURL))
                context.startActivity(intent)
            } catch (e2: Exception) {

            }
        }
    }

    /**
     * The catch always runs, so the page opens through openURL with the full url, in whichever app
     * or browser handles it.
     */
    fun openFacebookPage(context: Context, url: String) {
        val arr = url.split("/").toTypedArray()
        val pageName = arr[arr.size - 1]
        try {
            throw Exception()
        } catch (e: Exception) {
            openURL(context, url)

        }
    }


    /**
     * As with openFacebookPage, the full url always goes to openURL.
     */
    fun openTwitterPage(context: Context, url: String) {
        val urlParts = url.split("/").toTypedArray()
        val screenName = urlParts[urlParts.size - 1]
        try {
            throw Exception()
        } catch (e: Exception) {
            openURL(context, url)
        }
    }

    /**
     * The package-bound intent is not started; the catch sends the full url to openURL.
     */
    fun openInstagramPage(context: Context, url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage("com.instagram.android")

        try {
            throw Exception()
        } catch (e: Exception) {
            openURL(context, url)
        }
    }

    /**
     * Any failure, including no app being able to view the link, is ignored.
     */
    private fun openURL(context: Context, url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }


    /**
     * Caches in memory and on disk and keeps the previous image while loading; ImageLoader must be
     * initialised before this runs, and an exception from the call is caught and dropped.
     */
    fun loadImage(imageURL: String, ivImage: ImageView) {
        val options: DisplayImageOptions = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .resetViewBeforeLoading(false)
            .cacheOnDisk(true).build()
        try {
            ImageLoader.getInstance().displayImage(imageURL, ivImage, options)
        } catch (e: Exception) {
            e.getLocalizedMessage()
        }
    }

    /**
     * Only checks that java.net.URL accepts the string with a known protocol; nothing is fetched,
     * and a link without a scheme returns false.
     */
    public fun isValidUrl(url: String) = try {
        URL(url)
        true
    } catch (e: Exception) {
        false
    }

    private fun setBitmap(ivImage: ImageView, loadedImage: Bitmap) {
        ivImage!!.setImageBitmap(loadedImage)

    }

    /**
     * Share text for the app itself: the description resource followed by the web store link.
     */
    fun getShareApplicationText(activity: Activity): String {

        return activity.getString(R.string.share_app_desc) +
                "\n\nGoogle Play store Link:\n" + getPlayStoreLink(activity)
    }

    /**
     * className becomes the event name and action the "custom_action" parameter; when the
     * analytics instance is null nothing is logged, and exceptions are swallowed.
     */
    fun logEventToAnalytics(context: Context?, className: String, action: String) {
        try {
            val bundle = Bundle()
            bundle.putString("custom_action", action)
            if (MyApplication.getFirebaseAnalytics() != null) {
                MyApplication.getFirebaseAnalytics()!!.logEvent(className, bundle)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Active shows a blue background with a white icon, inactive a transparent background with a
     * blue icon; the layout must have a background drawable or setTint fails on null.
     */
    fun setClearAlphabetColors(
        context: Context,
        isActive: Boolean,
        llClearAlphabetSort: LinearLayout,
        ivClearAlphabetSort: AppCompatImageView
    ) {
        if (isActive) {
            llClearAlphabetSort.background.setTint(
                ContextCompat.getColor(
                    context,
                    R.color.blue
                )
            )
            ImageViewCompat.setImageTintList(
                ivClearAlphabetSort,
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
            )
        } else {
            llClearAlphabetSort.background.setTint(
                ContextCompat.getColor(
                    context,
                    R.color.transparent
                )
            )
            ImageViewCompat.setImageTintList(
                ivClearAlphabetSort,
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue))
            )
        }
    }

    fun openURLLink(context:Context,url:String){
        var link = url
        try {
            if(link.contains("www.facebook.com")){
                link.replace("https://www.facebook.com/", "fb:/")
            }
            if (link.startsWith("http"))
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            else
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://" + link)))
        } catch (e3: Exception) {
            try {
                if (link.startsWith("http"))
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                else
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://" + link)))
            } catch (ex: Exception) {
            }
        }
    }


    /**
     * A non-empty key first replaces the shared myKey, so a later call with a null or empty key
     * writes under that key; apply stores the change asynchronously.
     */
    fun saveKalamKeyToPreferences(context: Context, value: Boolean, key :String?) {
        if (!key.isNullOrEmpty()) {
            myKey = key
        }
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(myPref, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putBoolean(myKey, value)
        editor.apply()
    }

    /**
     * Also overwrites myKey when given a non-empty key, and returns false when nothing is stored
     * under the key in use.
     */
    fun getKalamKeyFromPreferences(context: Context, key :String?): Boolean {
        if (!key.isNullOrEmpty()) {
            myKey = key
        }
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(myPref, Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(myKey, false)
    }

    /**
     * Compares the current UTC time with the saved update time of the kalam list in whole hours
     * and returns false when the absolute gap is under AppConstants.apiThreadHoldInHours. With a
     * threshold of 24, a 30-hour gap returns true and a -5-hour gap returns false; a missing or
     * empty saved value returns true, and an unparseable one yields a difference of 0 and returns
     * false.
     */
    fun isNeedToCallAPI(context: Context):Boolean {
        val cDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
        debugPrintln("Hamdonaat cDate : ${cDate}")
        val lastDateForKalamList =
            PreferenceHelper.getLastDataUpdateDateWithTime(context, "KALAM_LIST")
        debugPrintln("Hamdonaat lastDateForKalamList : ${lastDateForKalamList}")

        var diff = 0
        var isNeedToCallAPI = true
        if (lastDateForKalamList != null && lastDateForKalamList.isNotEmpty()) {
            diff = lastDateForKalamList?.let {
                AppUtils.getDateDifference(
                    it,
                    cDate,
                    "yyyy-MM-dd HH:mm:ss",
                    "UNIT_HOURS",
                )
            }!!
            debugPrintln("Hamdonaat differnce : ${diff}")
            if (if (diff < 0)
                    (-1 * diff < AppConstants.apiThreadHoldInHours)
                else diff < AppConstants.apiThreadHoldInHours)
                isNeedToCallAPI = false
        }
        return isNeedToCallAPI
    }

    /**
     * An empty string is returned unchanged; otherwise input must match "yyyy-MM-dd HH:mm:ss" or
     * ParseException reaches the caller, and only the date part is returned.
     */
    @Throws(ParseException::class)
    fun removeTimeFromDateString(dateTimeString: String): String {
        if (dateTimeString.length == 0) return dateTimeString
        // Parse the input string into a Date object
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val dateTime = format.parse(dateTimeString)

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(dateTime)
    }

    /**
     * Prints to standard output with a fixed prefix, only while isDedugging is true.
     */
    fun debugPrintln(message: String) {
        if (isDedugging)
            println("Hamdonaat : $message")
    }

    /**
     * A null job is ignored and only an active job is cancelled.
     */
    fun cancelRequest(job: Job?) {
        //End passed job
        job?.let {
            if (job?.isActive!!) {
                job?.cancel()
            }
        }
    }

   // One week in milliseconds
   fun getDelay(): Long {
        // 7 × 24 × 60 × 60 × 1000 = 604800000.
        return 604800000L
    }

    /**
     * First adds eight false entries, slots 0 to 7, then overwrites slot i-1 with the flag stored
     * under "iJSONKEY" for i from 1 to 8 in the "7JSONFILESDATA" preferences, so missing keys stay
     * false.
     */
    fun getResponseSavedState(context: Context): CustomBooleanList {
        val savedResponse = CustomBooleanList()
        for(i in 0..7) savedResponse.add(false)
        debugPrintln("Hamdonaat savedResponse : ${savedResponse}")
        for (i in 1..8) {
            val fileKey = "${i}" + "JSONKEY"
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences("7JSONFILESDATA", Context.MODE_PRIVATE)
            savedResponse[i -1] =   sharedPreferences.getBoolean(
                fileKey, false
            )
        }
        return savedResponse
    }

    /**
     * Stores the flag under key + "JSONKEY"; only keys "1" to "8" are read back by
     * getResponseSavedState.
     */
    fun saveResponseSavedState(context: Context, value:Boolean, key :String) {
        val fileKey = "${key}" + "JSONKEY"
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("7JSONFILESDATA", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putBoolean(fileKey, value)
        editor.apply()
        debugPrintln("Hamdonaat fileKey saved : ${fileKey}")
    }
    /**
     * Always false, which steers giveRating to the store-app branch.
     */
    fun isHuawei(): Boolean {
       return false
    }

    /**
     * Counts the active network only when it reports both internet and validated capabilities, so
     * a network that has not passed validation is treated as offline; reading the active network
     * needs the ACCESS_NETWORK_STATE permission.
     */
    fun isInternetAvailable(applicationContext: Context): Boolean {
        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork == null) {
            return false
        } else {
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork)
            return if (networkCapabilities == null) {
                false
            } else {
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        }
    }

    /**
     * Shows the message for the long toast duration.
     */
    fun showToast(context: Context,message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }


    // Function to correct multiple text
    fun correctText(input: String): String {
        var correctedText = input

        // Entries are applied in insertion order, which mapOf keeps, so hyphens are removed first;
        // most keys are padded with spaces, so a word at the very start or end of the text, or
        // next to punctuation, is not matched.
        val replacements: Map<String, String> = mapOf(
            "-" to "",
            " ارزو " to " آرزو ",
            " اپ " to " آپ ",
            " اے " to " آئے ",
            " ائے" to " آئے ",
            " اب " to " آب ",
            " اداب " to " آداب ",
            " ارام " to " آرام ",
            " ازادی " to " آزادی ",
            " ازمایش " to " آزمائش ",
            " اسمان " to " آسمان ",
            " اغاز " to " آغاز ",
            " اگاہ " to " آگاہ ",
            " اگ " to " آگ ",
            " امد " to " آمد ",
            " امدنی " to " آمدنی ",
            " امادہ " to " آمادہ ",
            " انسو " to " آنسو ",
            " انسوؤں " to " آنسوؤں ",
            " آے " to " آئے ",
            " گے " to " گئے ",
            " کھاے " to " کھائے "
        )

        // Each replacement runs on the output of the previous one, so an entry can act on text
        // produced by an earlier entry.
        for ((key, value) in replacements) {
            debugPrintln("Hamdonaat incorrect :${key} correct :${value}")
            correctedText = correctedText.replace(key, value)
        }

        return correctedText
    }
    /**
     * Copies matching fields one by one; srNo must be numeric or toInt throws
     * NumberFormatException, and isDeleted is stored in deleted_at.
     */
    fun naatBookFromHamdONaat(hamdNaatModel:HamdNaatModel):NaatBooksResponseItem{
        val naatBooksResponseItem = NaatBooksResponseItem()
        naatBooksResponseItem.bookName =hamdNaatModel.bookName
        naatBooksResponseItem.id =hamdNaatModel.srNo.toInt()
        naatBooksResponseItem.poetName =hamdNaatModel.poetsName
        naatBooksResponseItem.title =hamdNaatModel.title
        naatBooksResponseItem.updatedAt =hamdNaatModel.updatedAt
        naatBooksResponseItem.deleted_at =hamdNaatModel.isDeleted
        return naatBooksResponseItem
    }
}
