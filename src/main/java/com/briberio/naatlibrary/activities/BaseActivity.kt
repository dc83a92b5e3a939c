/*
 * Abstract base screen that opens the database, forces the "ur" locale when it is not already set,
 * inflates the subclass layout and then runs the subclass hooks in a fixed order. It drives a
 * custom on-screen KeyboardView for one search EditText, switching among three keyboard XML
 * layouts and sliding the keyboard in and out. When a subclass asks for the mini player, the
 * player card mirrors state broadcast through LocalBroadcastManager while the screen is resumed,
 * and sends play, pause and stop commands to PlayerService. Shared helpers cover fragments, system
 * bars, progress dialogs and feeding URL or file lists into a PlayerModel before playback.
 */
package com.briberio.naatlibrary.activities

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.card.MaterialCardView
import com.google.firebase.analytics.FirebaseAnalytics
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.dialogs.MessageDialog
import com.briberio.naatlibrary.dialogs.ProgressDialog
import com.briberio.naatlibrary.entities.AudioModel
import com.briberio.naatlibrary.entities.PlayerModel
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.services.ForegroundService
import com.briberio.naatlibrary.services.PlayerService
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.FileUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

import java.io.File

/**
 * Subclasses supply the layout id, the player switch, the two init hooks and keyboardIsHidden; the
 * activity itself receives every key event from the registered KeyboardView.
 */
abstract class BaseActivity : AppCompatActivity(), KeyboardView.OnKeyboardActionListener {

    /**
     * Assigned only in registerKeyboardLayout; the key handlers use it without an isInitialized
     * check, so registration must come before any keyboard input.
     */
    lateinit var etSearchToolbar: EditText
    var goToHomeIfSearchETIsEmpty: Boolean = false
    lateinit var keyboardLayout: KeyboardView
    /**
     * Together with symbolled, picks the keyboard XML; symbolled wins over tabbed, and slideDown
     * clears both.
     */
    var tabbed: Boolean = false
    var symbolled: Boolean = false
    /**
     * Re-entrancy guard for insertTextOnCurrentPosition.
     */
    private var isUpdating = false
    /**
     * Duration in milliseconds for slideUp and for slideDown when called from key, pause or back
     * handling.
     */
    var animateDuration: Long = 200
    /**
     * Files collected by downloadFiles, one per URL in order, and turned into playerModel.paths
     * when the list is finished.
     */
    var audioFiles = ArrayList<File>()
    /**
     * Index of the next URL downloadFiles handles; it is shared across the recursive calls and
     * only ever advances.
     */
    var downloadPosition: Int = 0
    /**
     * Assigned by showProgressDialog, which replaces it on every call.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * Layout passed to setContentView in onCreate.
     */
    protected abstract fun getResourceID(): Int

    /**
     * Single model shared by all playback paths: URLs and file paths are appended to it, and it is
     * sent to PlayerService.
     */
    var playerModel: PlayerModel = PlayerModel()
    var adRequest: AdRequest = AdRequest.Builder().build()
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Used by downloadFiles for percentage progress; it must be assigned before downloadFiles
     * runs.
     */
    lateinit var mProgressDialog: ProgressDialog

    /**
     * Copied from isShowPlayer in onCreate; when false the player views below stay unassigned, so
     * every player method must be gated by it.
     */
    var showPlayer = false
    lateinit var mvcPlayer: MaterialCardView
    lateinit var llPausePlay: LinearLayout
    lateinit var llNetworkError: LinearLayout
    lateinit var ivPausePlay: ImageView
    lateinit var pbLoading: ProgressBar
    lateinit var llClosePlayer: LinearLayout
    lateinit var tvTrackName: TextView
    /**
     * Set once the user picks audio here; with it false, a stop broadcast received while no player
     * notification exists hides the card.
     */
    var isPlayerSelected = false
    /**
     * When true, playAudio starts a fresh PlayerService with playerModel instead of toggling play
     * and pause; stop broadcasts set it.
     */
    var playNewTrack = false

    /**
     * Binds the player views only when the layout has them; tvTrackName is set as selected, which
     * TextView needs for marquee scrolling if the layout enables it.
     */
    private fun initBaseViews() {
        if (showPlayer) {
            mvcPlayer = findViewById(R.id.mvcPlayer)
            llPausePlay = findViewById(R.id.llPausePlay)
            llNetworkError = findViewById(R.id.llNetworkError)
            ivPausePlay = findViewById(R.id.ivPausePlay)
            pbLoading = findViewById(R.id.pbLoading)
            llClosePlayer = findViewById(R.id.llClosePlayer)
            tvTrackName = findViewById(R.id.tvTrackName)
            tvTrackName.isSelected = true
        }
    }

    /**
     * Override to return true to get the mini player; it is read once in onCreate before the
     * layout is inflated.
     */
    open fun isShowPlayer(): Boolean {
        return false
    }

    /**
     * Close hides the card and, if the service flag says it runs, sends the stop action with any
     * exception ignored; the play/pause area sends the toggle action.
     */
    fun attachBaseListens() {
        if (showPlayer) {
            llClosePlayer.setOnClickListener {
                mvcPlayer.visibility = View.GONE
                if (PlayerService.isRunning) {
                    try {
                        AppUtils.updatePlayerService(this, "packageName.stop")
                    } catch (e: Exception) {
                    }
                }
            }
            llPausePlay.setOnClickListener {
                AppUtils.updatePlayerService(this, "packageName.playPause")
            }
        }
    }

    protected abstract fun initControls()
    protected abstract fun attachListens()

    /**
     * Every path returns true, consuming the touch so the EditText's own touch handling does not
     * run and cursor placement happens here. With the field focused and the keyboard shown, the
     * cursor moves to the touched spot; otherwise the keyboard slides up and the field takes
     * focus.
     */
    private val exitSoftKeyBoard = View.OnTouchListener { v, event ->
        if (v == etSearchToolbar) {
            if (etSearchToolbar.isFocused) {
                if (keyboardLayout.visibility == View.VISIBLE) {
                    val edittext = v as EditText
                    val layout = edittext.layout
                    val posX = event.x + edittext.scrollX
                    val offset = layout.getOffsetForHorizontal(0, posX)
                    // Example: on a line whose text is 80 px wide, a touch at 120 px lies past the
                    // text, so the cursor goes to the offset returned; a touch inside the text
                    // moves it one before that offset. An offset of 0 leaves the selection
                    // unchanged.
                    if (offset > 0) if (posX > layout.getLineMax(0)) edittext.setSelection(
                        offset
                    ) // touch of empty space at end of text line
                    else edittext.setSelection(offset - 1) // touch on the character
                    return@OnTouchListener true
                }
            }
            slideUp(keyboardLayout)
            v.requestFocus()
            return@OnTouchListener true
        }
        true
    }

    /**
     * Must run before the keyboard is used: it stores both views, loads the current layout,
     * disables key previews and routes key events to this activity.
     */
    open fun registerKeyboardLayout(
        keyboardView: KeyboardView,
        editText: EditText
    ) {
        keyboardLayout = keyboardView
        etSearchToolbar = editText
        setSymboledKeyBoard()
        etSearchToolbar.setOnTouchListener(exitSoftKeyBoard)
        keyboardLayout.isPreviewEnabled = false
        keyboardLayout.setOnKeyboardActionListener(this)
    }


    override fun onPress(primaryCode: Int) {}
    override fun onRelease(primaryCode: Int) {}
    /**
     * Codes come from the keyboard XML; only the four handled here act, and any other code is
     * ignored.
     */
    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        when (primaryCode) {
            // Deletes one character, the one just before selectionStart, ignoring any selection
            // end. Example: "abc" with the cursor at 2 becomes "ac" with the cursor at 1; at
            // cursor 0 index -1 never matches, so nothing is removed.
            67 -> {
                val cursorPosition = etSearchToolbar.selectionStart

                // get string from EditText selected box
                val currentText: String = etSearchToolbar.text.toString()

                // declared new string
                var newText: String = ""

                // remove and append string of selection box to new string
                for (i in currentText.indices) {
                    if (i != cursorPosition - 1) newText += currentText[i]
                }

                AppUtils.debugPrintln("new text : $newText and currentText: $currentText")
                etSearchToolbar.setText(newText)
                // setText moves the cursor to 0, so it is put back here; when cursorPosition is 1
                // the cursor is left at 0, which is already correct.
                if (cursorPosition > 1) {
                    etSearchToolbar.setSelection(cursorPosition - 1)
                }
            }
            // Toggles the tabbed layout; if symbols are on, the symbol layout stays on screen
            // until they are turned off.
            100 -> {
                tabbed = !tabbed
                setSymboledKeyBoard()
            }
            31 -> {
                symbolled = !symbolled
                setSymboledKeyBoard()
            }
            // Hides the keyboard; slideDown also resets both layout flags and calls
            // keyboardIsHidden when the animation ends.
            66 -> {
                slideDown(keyboardLayout, animateDuration)
            }

        }
    }

    /**
     * Keys that output text arrive here instead of onKey.
     */
    override fun onText(text: CharSequence?) {
        AppUtils.debugPrintln("text :$text")
        insertTextOnCurrentPosition(text)
    }

    private var preText: String = ""
    /**
     * Inserts the key text at selectionStart and moves the cursor past it. Example: "ab" with the
     * cursor at 1, inserting "x", gives "axb" with the cursor at 2. The flag drops any call made
     * while an insert is still running, such as one from a text listener.
     */
    private fun insertTextOnCurrentPosition(text: CharSequence?) {
        if (isUpdating) return  // Avoid infinite loop
        isUpdating = true
        val currentText: String = text.toString()
        val currentPosition = etSearchToolbar.selectionStart

        // Each call carries only the pressed key's text, so all of it is inserted
        var newText: String = currentText
        AppUtils.debugPrintln("currentText : $currentText and preText $preText and newText $newText")
        etSearchToolbar.text.insert(etSearchToolbar.selectionStart, newText)
        etSearchToolbar.setSelection(currentPosition + newText.length)
        preText = currentText
        isUpdating = false
    }

    /**
     * Called after slideDown's animation ends and the keyboard view is already GONE.
     */
    abstract fun keyboardIsHidden()

    /**
     * Replaces the selected range, or inserts at the cursor when nothing is selected. Example:
     * selection 2..5 replaced by "ab" leaves the cursor at 4.
     */
    fun insertTextAtCursor(editText: EditText, textToInsert: String) {
        val start = editText.selectionStart
        val end = editText.selectionEnd

        editText.text.replace(start, end, textToInsert)
        editText.setSelection(start + textToInsert.length)
    }

    override fun swipeLeft() {}

    override fun swipeRight() {}

    override fun swipeDown() {}

    override fun swipeUp() {}

    /**
     * The symbol layout takes priority; otherwise the tabbed flag decides between the two letter
     * layouts.
     */
    private fun setSymboledKeyBoard() {
        if (symbolled) {
            keyboardLayout.keyboard = Keyboard(this@BaseActivity, R.xml.urdu_symbol)
        } else {
            setKeyBoard()
        }
    }

    private fun setKeyBoard() {
        keyboardLayout.setKeyboard(
            Keyboard(
                this@BaseActivity, if (tabbed) R.xml.urdu_tabbed else R.xml.urdu_un_tab
            )
        )
    }

    /**
     * Reloads the layout so flags cleared by slideDown take effect, then slides the view up from
     * one view height below. fillAfter holds the final position; a view that has not been laid out
     * has height 0 and appears without movement.
     */
    fun slideUp(view: View) {
        setSymboledKeyBoard()
        view.visibility = View.VISIBLE
        val animation = TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            view.height.toFloat(),  // fromYDelta
            0f
        ) // toYDelta
        animation.duration = animateDuration // animation duration
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    /**
     * Flags are reset at once, but the view is hidden only when the animation ends, so it stays
     * visible during the slide.
     */
    fun slideDown(view: View, duration: Long) {
        val animation = TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            0f,  // fromYDelta
            view.height.toFloat()
        ) // toYDelta
        animation.duration = duration // animation duration
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.GONE
                keyboardIsHidden()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        view.startAnimation(animation)
        tabbed = false
        symbolled = false
    }

    /**
     * The receiver is registered before the update is requested, so a broadcast answering the
     * request can arrive; with no player notification the card is hidden at once.
     */
    override fun onResume() {
        super.onResume()
        if (showPlayer) {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                broadCastReceiver,
                IntentFilter("packageName.getUpdate")
            )
            if (isPlayerServiceRunning()) {
                AppUtils.updatePlayerService(this, "packageName.getUpdate")
            } else {
                mvcPlayer.visibility = View.GONE
            }
        }
    }


    /**
     * Hides an open keyboard so it is closed on return; unregistering pairs with the
     * showPlayer-gated registration in onResume.
     */
    override fun onPause() {
        if (::keyboardLayout.isInitialized && keyboardLayout.visibility == View.VISIBLE) {
            slideDown(keyboardLayout, animateDuration)
        }
        super.onPause()
        if (showPlayer) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
        }
    }

    /**
     * The first back press only closes a visible keyboard; the activity finishes on the next one.
     */
    override fun onBackPressed() {
        if (::keyboardLayout.isInitialized) {
            if (keyboardLayout.visibility == View.VISIBLE) {
                slideDown(keyboardLayout, animateDuration)
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }


    /**
     * At the minimum font size the decrease button gets the decrease_text_size drawable, otherwise
     * the enabled one; the increase button is tinted grayIV at the maximum and blue otherwise.
     */
    fun updateButtonEnables(ivDecrease: ImageView, ivIncrease: AppCompatImageView) {
        ivDecrease.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                if (PreferenceHelper.getIsMinFontInc(this)) R.drawable.decrease_text_size
                else R.drawable.decrease_text_size_enabled
            )
        )
        val color = if (PreferenceHelper.getIsMaxFontInc(this)) {
            R.color.grayIV
        } else {
            R.color.blue
        }
        ImageViewCompat.setImageTintList(ivIncrease, ColorStateList.valueOf(ContextCompat.getColor(this, color)))
    }


    /**
     * Rebuilds the player card from one status broadcast. A missing stopped extra counts as
     * stopped, which hides the card. A network error overrides the buffering spinner. Stopped
     * always hides the card and sets playNewTrack, so the next play starts a new service. The icon
     * shows pause only while playing.
     */
    val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent?) {
            when (intent?.action) {
                "packageName.getUpdate" -> {
                    val isBufferingPlayer =
                        intent!!.getBooleanExtra("INTENT_IS_LOADING", false)

                    val isNetworkError =
                        intent.getBooleanExtra("INTENT_NETWORK_ERROR", false)

                    val isPlaying = intent.getBooleanExtra("INTENT_IS_PLAYING", false)
                    val isStopped = intent.getBooleanExtra("INTENT_IS_STOPPED", true)

                    if (isBufferingPlayer) {
                        pbLoading.visibility = View.VISIBLE
                        ivPausePlay.visibility = View.GONE
                    } else {
                        pbLoading.visibility = View.GONE
                        ivPausePlay.visibility = View.VISIBLE
                    }

                    if (isNetworkError) {
                        pbLoading.visibility = View.GONE
                        ivPausePlay.visibility = View.VISIBLE
                        llNetworkError.visibility = View.VISIBLE
                    } else {
                        llNetworkError.visibility = View.GONE
                    }

                    // The model may be absent; setMVCPlayerVisible then falls back to this
                    // activity's playerModel.
                    val currentPlayerModel =
                        intent.getParcelableExtra("INTENT_PLAYER_MODEL") as PlayerModel?
                    if (isPlayerServiceRunning()) {
                        setMVCPlayerVisible(currentPlayerModel)
                    } else {
                        if (isStopped && !isPlayerSelected) mvcPlayer.visibility = View.GONE
                    }

                    if (isStopped) {
                        mvcPlayer.visibility = View.GONE
                        playNewTrack = true
                    }

                    ivPausePlay.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@BaseActivity,
                            if (isPlaying) R.drawable.pause else R.drawable.play
                        )
                    )
                }
            }

        }
    }

    /**
     * Lets content draw behind the system bars, hides the status and navigation bars, and lets a
     * swipe show them for a short time.
     */
    fun hideSystemUI(mainContainer: View) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(
            window,
            mainContainer
        ).let { controller ->
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * Restores layout inside the system bars and shows them again.
     */
    fun showSystemUI(mainContainer: View) {
        WindowCompat.setDecorFitsSystemWindows(window, true)
        WindowInsetsControllerCompat(
            window,
            mainContainer
        ).let { controller -> controller.show(WindowInsetsCompat.Type.systemBars()) }
    }

    // The player is considered running while its notification (id 101) is active
    fun isPlayerServiceRunning(): Boolean {
        // activeNotifications lists only notifications posted by this app, so an id from another
        // app cannot match.
        val notificationManager = getSystemService(Activity.NOTIFICATION_SERVICE)
                as NotificationManager
        val notifications = notificationManager.activeNotifications
        for (notification in notifications) {
            if (notification.id == 101) {
                return true
            }
        }
        return false
    }

    /**
     * Starts ForegroundService only when it is not found among running services; any exception
     * from the check or the start is ignored.
     */
    fun startHamdoNaatAPIService() {
        try {
            if (!isServiceRunning(ForegroundService::class.java.name)) {
                val serviceIntent = Intent(this, ForegroundService::class.java)
                ContextCompat.startForegroundService(this, serviceIntent)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The dialog cannot be dismissed by the user; only the latest instance can be closed by
     * hideProgressDialog.
     */
    fun showProgressDialog() {
        progressDialog = ProgressDialog(this) {}
        progressDialog.show(supportFragmentManager, "TAG_")
        progressDialog.isCancelable = false
    }


    /**
     * Exceptions are swallowed, including when no dialog was ever shown and the lateinit field is
     * unassigned.
     */
    fun hideProgressDialog() {
        try {
            progressDialog.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Appends every audio_url to the shared model, so URLs from earlier calls stay in the list. It
     * shows the card, then either pushes the updated model to a running player or starts a new
     * one.
     */
    fun downloadAudios(
        audioList: ArrayList<AudioModel>,
        downloadCompleteUnit: (Boolean) -> Unit
    ) {
        audioList.forEach { model -> playerModel.urls.add(model.audio_url) }
        isPlayerSelected = true
        setMVCPlayerVisible(playerModel)
        if (isPlayerServiceRunning()) {
            ivPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause))
            AppUtils.updatePlayerAudioList(
                this,
                "packageName.ACTION_UPDATE_AUDIO_MODEL",
                playerModel
            )
        } else {
            playNewTrack = true
            playAudio()
        }
    }


    /**
     * Handles the URLs one at a time by recursion: an existing file is taken at once, a missing
     * one is downloaded first. On finish it adds paths and plays. On failure it shows an error
     * dialog, leaves downloadPosition unchanged and skips the callback. Example: an empty list
     * gives 0/0 = NaN, which converts to 0, and then finishes at once.
     */
    private fun downloadFiles(
        urls: ArrayList<String>,
        downloadCompleteUnit: (Boolean) -> Unit
    ) {
        try {
            // Example: with 4 URLs and 1 done, progress is 25.
            mProgressDialog.updateProgress(((downloadPosition.toFloat() / urls.size) * 100).toInt())
            if (downloadPosition >= urls.size) {
                mProgressDialog.updateProgress(100)
                mProgressDialog.dismiss()
                downloadCompleteUnit.invoke(true)
                audioFiles.forEach { model ->
                    playerModel.paths.add(model.path)
                }
                isPlayerSelected = true
                setMVCPlayerVisible(playerModel)
                if (isPlayerServiceRunning()) {
                    ivPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause))
                    AppUtils.updatePlayerAudioList(
                        this,
                        "packageName.ACTION_UPDATE_AUDIO_MODEL",
                        playerModel
                    )
                } else {
                    playNewTrack = true
                    playAudio()
                }
            } else {
                val rootPath = FileUtils.getRootPath(this)
                val url: String = urls.get(downloadPosition)
                // An existing file at this name skips the network request.
                val fileName: String = FileUtils.getHashedFileName(url, ".mp3")

                val file = File(rootPath, fileName)
                if (file.exists()) {
                    downloadPosition++
                    audioFiles.add(file)
                    downloadFiles(urls, downloadCompleteUnit)
                } else {
                    // Stops current playback through the close button before the download starts.
                    if (isPlayerServiceRunning()) llClosePlayer.performClick()
                    ApiController.download(
                        this,
                        urls.get(downloadPosition)
                    ) { status, t ->
                        if (status) {
                            downloadPosition++
                            audioFiles.add(file)

                            downloadFiles(urls, downloadCompleteUnit)
                        } else {
                            mProgressDialog.dismiss()
                            val dialog = MessageDialog(this) {}
                            dialog.setDialogMessage(
                                getString(
                                    R.string.something_went_wrong_try_again_later
                                )
                            )
                            dialog.show(supportFragmentManager, "TAG_")
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }


    /**
     * For a new track it stops and hides any current player via the close button, starts
     * PlayerService in the foreground with the model and the play/pause action, shows the card
     * again and logs an event naming the activity, title and singer.
     */
    private fun playAudio() {
        if (playNewTrack) {
            llClosePlayer.performClick()
            ivPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause))
            val intent = Intent(
                this,
                PlayerService::class.java
            )
            intent.putExtra(
                "INTENT_PLAYER_MODEL",
                playerModel
            )
            intent.action = "packageName.playPause"
            ContextCompat.startForegroundService(this, intent)

            playNewTrack = false
            setMVCPlayerVisible(playerModel)
            AppUtils.logEventToAnalytics(
                this,
                javaClass.simpleName + "_Playing_" + playerModel.title+ "_" + playerModel.singer,
                getString(R.string.click)
            )
        } else {
            AppUtils.updatePlayerService(this, "packageName.playPause")
        }
    }


    /**
     * Int.MAX_VALUE asks for every service the system will report.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Only the first 50 reported services are checked; newer platform versions report just this
     * app's own services.
     */
    open fun isServiceRunning(serviceName: String): Boolean {
        var running = false
        val runningServices = (getSystemService(ACTIVITY_SERVICE) as ActivityManager).getRunningServices(50)
        for (service in runningServices) {
            if (service.service.className == serviceName) {
                running = true
            }
        }
        return running
    }

    /**
     * Targets R.id.fragmentContainer; replace removes the fragments there first, add stacks on
     * top. commit only schedules the transaction.
     */
    fun replaceFragment(
        fragment: Fragment,
        addToBackStack: Boolean,
        replaceFragment: Boolean
    ) {
        val transaction = supportFragmentManager
            .beginTransaction()
        if (replaceFragment) {
            AppUtils.debugPrintln("replaceFragment...")
            transaction.replace(R.id.fragmentContainer, fragment)
        } else {
            AppUtils.debugPrintln("add...")
            transaction.add(R.id.fragmentContainer, fragment)
        }
        if (addToBackStack) {
            AppUtils.debugPrintln("addToBackStack...")
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    /**
     * Any stored purchase value, whatever its content, counts as subscribed.
     */
    fun isSubscriptionEnabled(): Boolean {
        return PreferenceHelper.getInAppPurchaseSubscription(this) != null
    }

    /**
     * mvcPlayer is used outside the try, so this must only run when showPlayer is true. A passed
     * model with a non-empty title is shown; otherwise the activity's own model is. Errors while
     * building the title are ignored.
     */
    private fun setMVCPlayerVisible(currentPlayerModel: PlayerModel?) {
        mvcPlayer.visibility = View.VISIBLE
        try {
            if (currentPlayerModel?.title.isNullOrEmpty()) {
                setPlayerTitle(
                    playerModel.title,
                    playerModel.singer,
                    playerModel.poet,
                )
            } else {
                setPlayerTitle(
                    currentPlayerModel!!.title,
                    currentPlayerModel.singer,
                    currentPlayerModel.poet,
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Labels are bold and each value follows its label; the values are put into the HTML as given.
     */
    fun setPlayerTitle(title: String, singer: String, poet: String) {
        val htmlAsSpanned = HtmlCompat.fromHtml("<b>${getString(R.string.player_naat)}</b> $title" +
                "<b>- ${getString(R.string.player_naat_khuwan)}</b> $singer" +
                "<b>- ${getString(R.string.player_shair)}</b> $poet", HtmlCompat.FROM_HTML_MODE_LEGACY )
        tvTrackName.text = htmlAsSpanned
    }

    /**
     * showPlayer is read before the layout and base views are bound, and the base views and
     * listeners are set before the subclass hooks, so initControls and attachListens can use them.
     * Night mode is forced off before inflation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DBManager.openDatabase(this)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        if (!AppUtils.isUrdu(this)) AppUtils.setLocale(this, "ur")
        showPlayer = isShowPlayer()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(getResourceID())
        initBaseViews()
        attachBaseListens()
        initControls()
        attachListens()
    }

    /**
     * Null until onCreate assigns it.
     */
    var mFirebaseAnalytics: FirebaseAnalytics? = null
}
