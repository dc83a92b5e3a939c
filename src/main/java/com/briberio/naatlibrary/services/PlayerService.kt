/*
 * Plays a PlayerModel's audio files in order as a foreground service, downloading each url to a
 * local cache just before it is needed. Intents drive it: an intent carrying a model requests
 * audio focus, posts the notification and starts the download chain, while action intents pause,
 * toggle, stop, swap the model or ask for a state report. downloadFiles appends local paths to
 * playerModel.paths in url order, and playAudio walks those paths by playID, so the first file can
 * play while later ones still download. State is reported as a local broadcast on
 * "packageName.getUpdate" and mirrored in a custom RemoteViews notification that is re-posted
 * under NOTIFICATION_ID. The companion's mInstance exposes whether a service instance exists.
 */
package com.briberio.naatlibrary.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.PlayerModel
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.CheckOnlineAsyncTask
import com.briberio.naatlibrary.utils.FileUtils

import java.io.File

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * The service is itself the focus listener, so the same object is passed to requestAudioFocus and
 * later to abandonAudioFocus.
 */
class PlayerService : Service(), AudioManager.OnAudioFocusChangeListener {
    val NOTIFICATION_ID = 101
    private var notification: Notification? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    var notificationManager: NotificationManager? = null

    /**
     * Created once and reused. The same instance is built into notification, so edits to it show
     * only after a notify or startForeground re-post.
     */
    var contentView: RemoteViews? = null
    var mPlayer: MediaPlayer? = null
    var am: AudioManager? = null
    var playerModel: PlayerModel? = null
    /**
     * True while the download chain still has urls left. playAudio uses it to tell "wait for the
     * next file" apart from "end of the list".
     */
    var isDownlaoding = false
    var isNetworkError = false
    /**
     * Set when playback has caught up with the downloads. A playPause tap then restarts the
     * download chain instead of toggling.
     */
    var isWaitngForDownload = false
    /**
     * Index into playerModel.paths of the current file, advanced by the completion listener.
     */
    var playID = 0
    /**
     * Index of the next url to fetch. Skipped failures also advance it, so it can run ahead of
     * paths.size.
     */
    var downloadPosition = 0
    /**
     * Milliseconds, taken from MediaPlayer.currentPosition on pause.
     */
    var pausedPosition = 0
    /**
     * True from a new model until its first file starts. Download callbacks use it to tell the
     * first start from later files.
     */
    var isLoading = true
    var isPausedForFocus = false

    /**
     * Kept so stopPlayerService can cancel the download in flight.
     */
    var downloadCall: Call<ResponseBody>? = null

    /**
     * Returning null means the service can only be started, not bound. Callers reach it through
     * intents and the local broadcast.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Cleared again in onDestroy, so isRunning reflects whether an instance exists.
        mInstance = this
    }

    /**
     * An intent with INTENT_PLAYER_MODEL counts as a new model even if it also has an action.
     * Exceptions are swallowed, and START_STICKY lets the system recreate the service, in which
     * case a null intent does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            if (contentView == null) {
                contentView = RemoteViews(packageName, R.layout.player_notification)
            }
            if (intent != null && intent.hasExtra("INTENT_PLAYER_MODEL")) {
                // The old player is only stopped here. playAudio releases it when the next file
                // starts.
                mPlayer?.let {
                    if (it.isPlaying) {
                        it.stop()
                    }
                }
                // The model is taken only when focus is granted; otherwise the old playerModel
                // stays. An empty urls list leaves the service running without a notification.
                if (audioMangerFocusPermission() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    playerModel = intent.getParcelableExtra("INTENT_PLAYER_MODEL")
                    playerModel?.let {
                        if (it.urls.size > 0) {
                            startForeground()
                            startPlayerDownload()
                        }
                    }
                }
            } else if (intent != null && intent.action != null) {
                when (intent.action) {
                    "packageName.pause" -> playPauseAudio(true)
                    "packageName.stop" -> stopPlayerService()
                    "packageName.getUpdate" -> setUpdateBroadcast(false)
                    "packageName.ACTION_UPDATE_AUDIO_MODEL" -> {
                        // Swaps the model without stopping the current player or calling
                        // startForeground. Callbacks from the old chain stop themselves, because
                        // their urls list is no longer playerModel.urls.
                        playerModel = intent.getParcelableExtra("INTENT_PLAYER_MODEL")
                        startPlayerDownload()
                    }
                    "packageName.playPause" -> {
                        // Waiting means playAudio ran past the downloaded files. For example, with
                        // playID 3 and three paths, the tap fetches url 3; its callback sees
                        // isLoading and plays paths[3].
                        if (isWaitngForDownload) {
                            isLoading = true
                            setUpdateBroadcast(false)
                            setPbLoadingVisibility(true)
                            downloadFiles(playerModel!!.urls) {
                                try {
                                    if (isLoading) {
                                        playAudio()
                                        isLoading = false
                                        setIvPausePlayImage()
                                        isLoading = false
                                        setUpdateBroadcast(false)
                                    }
                                } catch (e: Exception) {

                                }
                            }
                        } else {
                            // mPlayer is null before the first file starts, so the tap starts
                            // playback at playID rather than toggling.
                            if (mPlayer == null) {
                                playAudio()
                            } else {
                                playPauseAudio(false)
                            }
                            isLoading = false
                            setIvPausePlayImage()
                            setUpdateBroadcast(false)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return START_STICKY
    }

    /**
     * The callback runs once per file. On the first file, while isLoading is still true, it resets
     * playID to 0 and starts playback. Later files restart playback only if playAudio had run out
     * of paths.
     */
    private fun startPlayerDownload() {
        isLoading = true
        setUpdateBroadcast(false)
        downloadPosition = 0
        setPbLoadingVisibility(true)
        downloadFiles(playerModel!!.urls) {
            setPbLoadingVisibility(false)
            if (isLoading) {
                playID = 0
                playAudio()
                isLoading = false
                setUpdateBroadcast(false)
            } else {
                if (isWaitngForDownload) {
                    playAudio()
                }
            }
        }
    }

    /**
     * With forceToPause it always pauses. Otherwise it toggles, resuming from the saved position,
     * because the position is stored on pause and re-applied with seekTo before start.
     */
    fun playPauseAudio(forceToPause: Boolean) {
        mPlayer?.let {
            if (it.isPlaying || forceToPause) {
                it.pause()
                pausedPosition = it.currentPosition
            } else {
                it.seekTo(pausedPosition)
                it.start()
            }

            contentView?.let {
                setIvPausePlayImage()
            }
        }
        // This runs even when mPlayer is null, so the icon, the spinner and the broadcast are
        // refreshed in every case.
        setIvPausePlayImage()
        setPbLoadingVisibility(false)
        setUpdateBroadcast(false)
    }

    /**
     * Requests lasting focus on the music stream with this service as listener. An exception
     * counts as granted, so playback still starts.
     */
    private fun audioMangerFocusPermission(): Int {
        try {
            am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return am!!.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        } catch (e: Exception) {
        }
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Each step has its own try, so a null call or player does not skip the rest. The player is
     * stopped but not released; onDestroy releases it after stopSelf. The broadcast carries
     * isStopped=true so receivers know the service is ending.
     */
    private fun stopPlayerService() {
        try {
            downloadCall!!.cancel()
        } catch (e: Exception) {
        }
        try {
            ApiController.cancelDownloadCall()
        } catch (e: Exception) {
        }

        try {
            mPlayer!!.pause()
        } catch (e: Exception) {
        }

        try {
            mPlayer!!.stop()
        } catch (e: Exception) {
        }

        try {
            // Returns the counters and flags to their initial values; playerModel and its paths
            // are left as they are.
            pausedPosition = 0
            isDownlaoding = false
            isLoading = true
            isNetworkError = false
            isWaitngForDownload = false
            playID = 0
            downloadPosition = 0
            setUpdateBroadcast(true)
            stopForeground(true)
            stopSelf()

        } catch (e: Exception) {

        }
    }


    /**
     * Sends a full snapshot rather than a change: playing, loading, network error, stopped and the
     * whole model, including the paths downloaded so far.
     */
    private fun setUpdateBroadcast(isStopped: Boolean) {
        try {
            val broadCastIntent = Intent("packageName.getUpdate")
            broadCastIntent.putExtra("INTENT_IS_PLAYING", mPlayer?.isPlaying ?: false)
            broadCastIntent.putExtra("INTENT_IS_LOADING", isLoading)
            broadCastIntent.putExtra("INTENT_NETWORK_ERROR", isNetworkError)
            broadCastIntent.putExtra("INTENT_PLAYER_MODEL", playerModel)
            broadCastIntent.putExtra("INTENT_IS_STOPPED", isStopped)

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent)
        } catch (e: Exception) {
        }
    }

    /**
     * Picks one of three cases by comparing playID with paths.size. Example with 3 urls and 2
     * paths: when file 1 completes, playID becomes 2. Since 2 >= 2 and downloading is still on,
     * the service marks itself waiting and shows the network message. Once all files are
     * downloaded and playID passes the last one, the third branch starts file 0 and pauses it at
     * once.
     */
    private fun playAudio() {
        setPbLoadingVisibility(false)
        if (playID >= playerModel!!.paths.size && isDownlaoding) {
            isWaitngForDownload = true
            setNoNetworkVisibility(true)
            playPauseAudio(true)
        } else if (playID < playerModel!!.paths.size) {
            isWaitngForDownload = false
            // Frees the previous file's player, so only one MediaPlayer is held at a time.
            mPlayer?.release()

            // create gives null for a missing or unplayable file; playback then stops there.
            mPlayer = MediaPlayer.create(this, Uri.fromFile(File(playerModel!!.paths[playID])))
            mPlayer?.start()

            // Completion advances playID and re-enters playAudio, which chains through the list
            // one file at a time.
            mPlayer?.setOnCompletionListener {
                playID++
                playAudio()
            }
        } else if (!isDownlaoding) {
            playID = 0
            playAudio()
            playPauseAudio(true)
            // Set after the pause because playPauseAudio(true) stores the current position. Zero
            // makes the next toggle start file 0 from its beginning.
            pausedPosition = 0
        }
    }

    /**
     * This no-argument overload points the two notification buttons back into onStartCommand as
     * service intents, fills in title and singer, then posts the notification. It needs
     * contentView and playerModel, which onStartCommand sets first.
     */
    private fun startForeground() {
        val playPauseIntent = Intent(this, PlayerService::class.java)
        playPauseIntent.action = "packageName.playPause"
        // From Android S a PendingIntent must declare mutability. Below S, FLAG_UPDATE_CURRENT keeps
        // each button working for every tap.
        val playPausePendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.getService(this, 0, playPauseIntent, PendingIntent.FLAG_MUTABLE)
        else
            PendingIntent.getService(this, 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val stopIntent = Intent(this, PlayerService::class.java)
        stopIntent.action = "packageName.stop"
        val stopPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_MUTABLE)
        else
            PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        contentView!!.setTextViewText(R.id.tvTitle, playerModel!!.title)
        contentView!!.setTextViewText(R.id.tvContent, playerModel!!.singer)
        contentView!!.setOnClickPendingIntent(R.id.ivPausePlay, playPausePendingIntent)
        contentView!!.setOnClickPendingIntent(R.id.ivClose, stopPendingIntent)

        setUpNotification()
    }

    /**
     * Only on O and later is a channel created and notificationManager set. Below O,
     * notificationManager stays null, so the two visibility helpers do not re-post, while
     * setIvPausePlayImage falls back to startForeground.
     */
    private fun setUpNotification() {
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("my_service", "My Background Service")
        } else {
            ""
        }
        notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(contentView)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(null)

        // Priority is set three times on one builder; the last call, HIGH, is the one that gets
        // built.
        notification = notificationBuilder!!.setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_HIGH).build()
        // The visibility helpers re-post under the same id to refresh the custom view.
        startForeground(NOTIFICATION_ID, notification)
    }

    /**
     * Runs on each startForeground. The channel is silenced so that repeated re-posts of the
     * notification make no sound.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {

        val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        try {
            chan.setSound(null, null)
        } catch (e: Exception) {
        }
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager!!.createNotificationChannel(chan)
        return channelId
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Any loss pauses; regaining focus resumes only playback that a transient loss paused.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            try {
                if (mPlayer != null) {
                    if (mPlayer!!.isPlaying) {
                        isPausedForFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                        playPauseAudio(true)
                    }
                }

            } catch (e: Exception) {

            }
            // Pause playback
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            try {
                if (isPausedForFocus && mPlayer?.isPlaying == false) {
                    playPauseAudio(false)
                }
            } catch (e: Exception) {
            }
            // Cleared on every gain, so one transient loss leads to at most one resume.
            isPausedForFocus = false
        }
    }


    /**
     * Downloads urls one at a time starting at downloadPosition, appending each file's path to
     * playerModel.paths and calling onFileDownloaded per file. Cached files recurse straight
     * away; missing ones first run CheckOnlineAsyncTask and then ApiController.download.
     * isDownlaoding stays true until downloadPosition reaches urls.size. Precondition:
     * downloadPosition < urls.size, otherwise urls[downloadPosition] throws and the outer catch
     * swallows it with no callback.
     */
    fun downloadFiles(urls: ArrayList<String>, onFileDownloaded: (File) -> Unit) {
        // Each call hides the network message, so a retry clears it until a new failure occurs.
        setNoNetworkVisibility(false)
        isDownlaoding = true
        try {
            val rootPath = FileUtils.getRootPath(this)
            val url = urls[downloadPosition]
            val fileName = FileUtils.getHashedFileName(url, ".mp3")
            val file = File(rootPath, fileName)
            if (file.exists()) {
                // The counter moves before the callback runs. For example, the third cached url
                // makes downloadPosition 3 and paths.size 3 before onFileDownloaded is called.
                downloadPosition++
                playerModel!!.paths.add(file.absolutePath)
                onFileDownloaded(file)

                if (downloadPosition < urls.size) {
                    // Cached files recurse within the same call, so n cached files nest n calls
                    // deep and fire the callback n times before returning.
                    downloadFiles(urls, onFileDownloaded)
                } else {
                    isDownlaoding = false
                }

            } else {
                CheckOnlineAsyncTask {
                    // A chain superseded by a new model stops here, before it touches the new one.
                    if (urls !== playerModel?.urls) return@CheckOnlineAsyncTask
                    try {
                        if (!it) {
                            // Offline matters only when playback has reached this file. With
                            // playID 2 and downloadPosition 2 the player pauses and shows the
                            // message, while with playID 1 it keeps playing. Either way the chain
                            // stops until a playPause tap made while waiting calls downloadFiles
                            // again.
                            if (playID >= downloadPosition) {
                                setNoNetworkVisibility(true)
                                playPauseAudio(true)
                            }
                        } else {
                            // Replaced for each file, so stopPlayerService cancels only the latest
                            // call.
                            downloadCall = ApiController.download(this, url) { result, error ->
                                if (urls !== playerModel?.urls) return@download
                                try {
                                    var isSuccess = true
                                    if (result) {
                                        ++downloadPosition
                                        playerModel!!.paths.add(file.absolutePath)
                                        onFileDownloaded(file)

                                    } else {
                                        isSuccess = false
                                        // A failure with an error stops the chain like the offline
                                        // case. downloadPosition stays on this url, so a retry
                                        // fetches it again.
                                        if (error != null) {
                                            if (playID >= downloadPosition) {
                                                setNoNetworkVisibility(true)
                                                playPauseAudio(true)
                                            }
                                            return@download
                                        }
                                    }
                                    // a failed download without an error is skipped
                                    if (!isSuccess) {
                                        downloadPosition++
                                    }
                                    if (downloadPosition < urls.size) {
                                        downloadFiles(urls, onFileDownloaded)
                                    } else {
                                        isDownlaoding = false
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }.execute()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The spinner and the play/pause button share one slot, and only one of them is visible.
     * Changes reach the screen only when notificationManager exists.
     */
    fun setPbLoadingVisibility(isVisible: Boolean) {
        try {
            if (isVisible) {
                contentView!!.setViewVisibility(R.id.pbLoading, View.VISIBLE)
                contentView!!.setViewVisibility(R.id.ivPausePlay, View.GONE)
            } else {
                contentView!!.setViewVisibility(R.id.pbLoading, View.GONE)
                contentView!!.setViewVisibility(R.id.ivPausePlay, View.VISIBLE)
            }

            if (notificationManager != null) {
                notificationManager!!.notify(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
        }
    }

    fun setNoNetworkVisibility(isVisible: Boolean) {
        try {
            // Stored so the broadcast below, and any later one, reports the same error state the
            // notification shows.
            isNetworkError = isVisible
            if (isVisible) {
                contentView!!.setViewVisibility(R.id.tvNetworkError, View.VISIBLE)
            } else {
                contentView!!.setViewVisibility(R.id.tvNetworkError, View.GONE)

            }
            setUpdateBroadcast(false)
            if (notificationManager != null) {
                notificationManager!!.notify(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The icon follows the player's live state, so this must run after pause or start.
     */
    private fun setIvPausePlayImage() {
        try {
            contentView!!.setImageViewResource(R.id.ivPausePlay, if (if (mPlayer != null) mPlayer!!.isPlaying else false) {
                R.drawable.pause
            } else {
                R.drawable.play
            })

            if (notificationManager != null) {
                notificationManager!!.notify(NOTIFICATION_ID, notification)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Releases the player, gives back the focus taken in audioMangerFocusPermission, and clears
     * mInstance so isRunning becomes false.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPlayer?.release()
        mPlayer = null
        am?.abandonAudioFocus(this)
        mInstance = null
    }

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy. isRunning reads only this field.
         */
        var mInstance: PlayerService? = null

        val isRunning: Boolean
            get() = mInstance != null
    }
}
