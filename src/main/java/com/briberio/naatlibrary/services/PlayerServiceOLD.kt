/*
 * Plays a parcelled PlayerModel's list of local audio files one after another inside a started
 * service, with a foreground notification that carries play/pause and close buttons. Commands
 * reach onStartCommand either as a new model in the INTENT_PLAYER_MODEL extra or as an action
 * string, and the notification buttons send those same actions back to the service. Each state
 * change ends in a local "packageName.getUpdate" broadcast carrying the playing flag, the model
 * and a stopped flag. mPlayer, length and contentView are shared by commands, focus callbacks and
 * completion listeners. Audio focus is requested before playback and abandoned in onDestroy.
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
import android.widget.RemoteViews

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.PlayerModel

import java.io.File

class PlayerServiceOLD : Service(), AudioManager.OnAudioFocusChangeListener {
    /**
     * playAudio replaces this for each track; it is null until the first track starts, or when
     * MediaPlayer.create fails.
     */
    var mPlayer: MediaPlayer? = null
    private var notification: Notification? = null
    var playerModel: PlayerModel? = null
    /**
     * Both startForeground calls post under this id, so reposting replaces the one service
     * notification instead of adding another.
     */
    val NOTIFICATION_ID = 101
    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * Position in milliseconds, saved on each pause and sought back to on resume.
     */
    var length = 0
    var am: AudioManager? = null
    /**
     * Set only when a transient focus loss interrupted active playback, so a later gain resumes
     * just that case.
     */
    var isPausedForFocus = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try{
            // The extra is checked before the action, so an intent that carries a model starts
            // fresh playback even if it also has an action.
            if (intent != null && intent.hasExtra("INTENT_PLAYER_MODEL")) {
                if (mPlayer != null && mPlayer!!.isPlaying) {
                    mPlayer!!.stop()
                }
                // Without granted focus nothing plays and the service never goes foreground; an
                // empty paths list has the same result.
                val result = audioMangerFocusPermission()
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    playerModel = intent.getParcelableExtra("INTENT_PLAYER_MODEL")
                    if (playerModel != null) {
                        if (playerModel!!.paths.size > 0) {
                            playAudio(0)
                            // Runs after playerModel is set because the notification reads its
                            // title and singer.
                            startForeground()
                        }
                    }
                }
            } else if (intent != null && intent.action != null) {
                when (intent.action) {
                    "packageName.ACTION_UPDATE_AUDIO_MODEL" -> {
                        playerModel = intent.getParcelableExtra("INTENT_PLAYER_MODEL")
                        playAudio(0)
                    }
                    "packageName.playPause" -> {
                        playPauseAudio(false)
                    }
                    "packageName.pause" -> {
                        playPauseAudio(true)
                    }
                    "packageName.stop" -> {
                        stopPlayerService()
                    }
                    "packageName.getUpdate" -> {
                        setUpdateBroadcast(false)
                    }
                }
            }
        }catch (e: Exception){
            // A failed command stops the service and tells listeners, rather than leaving it idle.
            stopPlayerService()
        }

        // After the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS ->
                // AUDIOFOCUS_LOSS_TRANSIENT: you temporarily lose audio focus, but should receive it back should keep
                // your playback paused; AUDIOFOCUS_LOSS: another app keeps it, so playback stays paused
                try {
                    // Example: a transient loss while playing sets the flag to true; a permanent
                    // loss, or a loss while already paused, sets it to false, so the next gain
                    // leaves playback paused.
                    isPausedForFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && mPlayer?.isPlaying == true
                    playPauseAudio(true)
                } catch (e: Exception) {
                }
            AudioManager.AUDIOFOCUS_GAIN ->
                // Focus is back after a transient loss: resume only what that loss paused
                try {
                    if (isPausedForFocus && mPlayer?.isPlaying == false) {
                        playPauseAudio(false)
                    }
                    isPausedForFocus = false
                } catch (e: Exception) {
                }
        }
    }

    /**
     * The result defaults to GRANTED, so playback goes ahead without focus if getting the service
     * or making the request throws; am is kept for the abandon call in onDestroy.
     */
    private fun audioMangerFocusPermission(): Int {
        var result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        try {
            am = getSystemService(AUDIO_SERVICE) as AudioManager

            // Request audio focus for playback
            result = am!!.requestAudioFocus(
                this,  // Function to be called when the audio focus changes

                AudioManager.STREAM_MUSIC,  // Use the music stream.
                AudioManager.AUDIOFOCUS_GAIN
            )
        } catch (e: Exception) {
        }
        return result
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Releases the player and abandons focus with the same listener that requested it, so no focus
     * callbacks reach a destroyed service.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPlayer?.release()
        mPlayer = null
        am?.abandonAudioFocus(this)
    }

    /**
     * With isPause false this toggles: a paused player resumes from length and a playing one
     * pauses. With isPause true it always pauses and refreshes length.
     */
    private fun playPauseAudio(isPause: Boolean) {
        if (mPlayer != null) {
            if (!mPlayer!!.isPlaying && !isPause) {
                mPlayer!!.seekTo(length)
                mPlayer!!.start()
            } else {
                mPlayer!!.pause()
                length = mPlayer!!.currentPosition
            }
            // contentView exists only after startForeground(), so before that the broadcast is the
            // only report of the change.
            if (contentView != null) {
                contentView!!.setImageViewResource(
                    R.id.ivPausePlay,
                    if (mPlayer!!.isPlaying) R.drawable.pause else R.drawable.play
                )
                notifyNotificationUpdate()
            }
        }
        setUpdateBroadcast(false)
    }

    /**
     * stopSelf leads to onDestroy, which releases the player; the broadcast sets isStopped to true
     * so listeners can tell a stop from a pause.
     */
    private fun stopPlayerService() {
        try {
            if (mPlayer != null && mPlayer!!.isPlaying) {
                mPlayer!!.stop()
            }
            stopSelf()
            setUpdateBroadcast(true)
        } catch (e: Exception) {
        }
    }

    /**
     * Uses the same action string as the getUpdate command, but as an in-process local broadcast;
     * INTENT_IS_PLAYING is false when there is no player.
     */
    private fun setUpdateBroadcast(isStopped: Boolean) {
        try {
            val intent = Intent("packageName.getUpdate")
            intent.putExtra("INTENT_IS_PLAYING", mPlayer?.isPlaying ?: false)
            intent.putExtra("INTENT_PLAYER_MODEL", playerModel)
            intent.putExtra("INTENT_IS_STOPPED", isStopped)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        } catch (e: Exception) {
        }
    }

    var contentView: RemoteViews? = null
    /**
     * Reposts the stored notification under the same id after the play/pause icon in contentView
     * changes; failures are ignored.
     */
    private fun notifyNotificationUpdate() {
        try {
            startForeground(NOTIFICATION_ID, notification)
        } catch (e: Exception) {
        }
    }

    // Player
    private fun playAudio(playId: Int) {
        // Requires playerModel to be non-null. Example with two paths: track 0 plays, its
        // completion starts track 1, and that completion calls playAudio(2), which stops the
        // service.
        if (playId < playerModel!!.paths.size) {
            if (mPlayer != null) {
                // The previous player is released before the field is overwritten.
                mPlayer!!.release()
            }
            var path: String = playerModel!!.paths[playId]
            // create gives null for a missing or unplayable file; playback then stops there.
            mPlayer = MediaPlayer.create(this, Uri.fromFile(File(path)))
            mPlayer?.start()
            // Move on to the next path once the current one finishes
            mPlayer?.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                playAudio(playId + 1)
            })
        } else {
            stopPlayerService()
            return
        }
    }

    private fun startForeground() {
        // Below O the channel id stays empty and no channel is created.
        var channelId = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel("my_service", "My Background Service")
        }
        // Both buttons target this service with request code 0; their different actions keep the
        // two PendingIntents distinct.
        val playPause = Intent(this, PlayerServiceOLD::class.java)
        playPause.action = "packageName.playPause"
        var pendingPlayPause: PendingIntent
        // On S and later a PendingIntent must state its mutability; FLAG_UPDATE_CURRENT on older
        // releases keeps each button working for every tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingPlayPause =
                PendingIntent.getService(this, 0, playPause, PendingIntent.FLAG_MUTABLE)
        } else {
            pendingPlayPause =
                PendingIntent.getService(this, 0, playPause, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val stop = Intent(this, PlayerServiceOLD::class.java)
        stop.action = "packageName.stop"
        var pendingStop: PendingIntent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingStop = PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_MUTABLE)
        } else {
            pendingStop = PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // Kept in a field so playPauseAudio can switch the play/pause icon later.
        contentView = RemoteViews(packageName, R.layout.player_notification)
        contentView!!.setTextViewText(R.id.tvTitle, playerModel!!.title)
        contentView!!.setTextViewText(R.id.tvContent, playerModel!!.singer)
        contentView!!.setOnClickPendingIntent(R.id.ivPausePlay, pendingPlayPause)
        contentView!!.setOnClickPendingIntent(R.id.ivClose, pendingStop)
        notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContent(contentView)
            .setSound(null)
            .setOngoing(true)
            .setPriority(Notification.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
        notification = notificationBuilder!!.build()
        this.startForeground(NOTIFICATION_ID, notification)
    }

    /**
     * IMPORTANCE_LOW keeps the ongoing notification silent; the given id is returned for the
     * builder.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan =
            NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(chan)
        return channelId
    }
}
