/*
 * Robolectric tests that drive MainActivity through its audio features: a kalam's singers and
 * audios, the channel list and a channel's pages, the mini-player and its notification, and
 * PlayerService's caching, track changes and audio focus. They also cover when the channel list is
 * fetched again and how a kalam update deletes stored audios. Each test starts from
 * Host.startReady. The helpers give the cache file for a URL and register it with
 * ShadowMediaPlayer, take the last intent that started PlayerService, build the service from it,
 * and answer the permission dialog the app opened last. Tests that start the service themselves
 * with keptModel skip the screens entirely.
 */
package com.briberio.naatlibrary

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.briberio.naatlibrary.activities.MainActivity
import com.briberio.naatlibrary.adapter.AudioKalamAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.AudioDataUpdateModel
import com.briberio.naatlibrary.entities.AudioModel
import com.briberio.naatlibrary.entities.HamdoNaatResponse
import com.briberio.naatlibrary.entities.PlayerModel
import com.briberio.naatlibrary.fragments.ChannelDetailsFragment
import com.briberio.naatlibrary.fragments.ChannelsFragment
import com.briberio.naatlibrary.fragments.DescriptionFragment
import com.briberio.naatlibrary.fragments.PoetAudioListFragment
import com.briberio.naatlibrary.fragments.PoetInfoFragment
import com.briberio.naatlibrary.fragments.TitlesFragment
import com.briberio.naatlibrary.services.DBInsertionsExecutor
import com.briberio.naatlibrary.services.PlayerService
import com.briberio.naatlibrary.utils.PreferenceHelper
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Each test gets a fresh activity.
        activity = Host.startReady()
    }

    /**
     * Each query gives a different URL for the same file, and so a different cache name.
     */
    private fun url(query: String) = "${Host.server.baseUrl}/files/silence.mp3?$query"

    /** Where the audio at [query] is kept; the media player is told of that file as a host would. */
    private fun audioFile(query: String): File {
        // The SHA-1 of the full URL in lower-case hex, the same form AeSimpleSHA1 produces, so
        // "c=1" and "c=2" map to different files.
        val sha1 = MessageDigest.getInstance("SHA-1").digest(url(query).toByteArray()).joinToString("") { "%02x".format(it) }
        val file = File(app.getDir("audioDir", 0), "$sha1.mp3")
        // Registers a 60000 ms track with no preparation delay for that file's URI, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(60000, 0))
        return file
    }

    /** The app's last start of the player service. */
    private fun playerStart() =
        generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == PlayerService::class.java.name }

    /**
     * Start id 1; later commands sent to the same service use ids 2, 3 and 4.
     */
    private fun buildPlayer(intent: Intent = playerStart()) =
        Robolectric.buildService(PlayerService::class.java, intent).create().startCommand(0, 1).get()

    /** Answers the permission dialog the app opened last, as the user would. */
    private fun answer(granted: Boolean) {
        // The last activity started for a result is the permission request, and its extras use the
        // platform's request-permissions prefix.
        val asked = generateSequence { shadowOf(activity).nextStartedActivityForResult }.last().intent
        val extra = "android.content.pm.extra.REQUEST_PERMISSIONS_"
        val names = asked.getStringArrayExtra(extra + "NAMES")!!
        if (granted) shadowOf(app).grantPermissions(*names)
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, one per requested name.
        val results = IntArray(names.size) { if (granted) 0 else -1 }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(extra + "NAMES", names).putExtra(extra + "RESULTS", results))
        Host.waitFor { true }
    }

    private fun openChannels(): ChannelsFragment {
        activity.tap(R.id.mcvAudioKalam)
        // The tests expect the server's answer to list two channels.
        return (activity.screen() as ChannelsFragment).also { Host.waitFor { it.adapter?.itemCount == 2 } }
    }

    /**
     * Compares constant states to tell which icon the play/pause button shows.
     */
    private fun cardShows(drawable: Int) = activity.ivPausePlay.drawable.constantState == activity.getDrawable(drawable)!!.constantState

    @Test
    fun aKalamsAudioButtonAsksForNotificationsThenFetchesItsSingerAndPlaysHisDownloadedAudios() {
        answer(false) // the dialog at start
        activity.tap(R.id.mcvNaat)
        val titles = activity.screen() as TitlesFragment
        // Opens the row for kalam 19.
        tapRow(titles.recyclerView, titles.adapter.hamdNaats.indexOfFirst { it.srNo == "19" })
        val reading = activity.screen() as DescriptionFragment
        assertTrue(reading.llAudio.isShown)
        // The files are registered before the audio tap, so the player can prepare them once they
        // are downloaded.
        val files = listOf(audioFile("a=2"), audioFile("a=3"))
        activity.tap(R.id.llAudio)
        answer(true)
        Host.waitFor { activity.mvcPlayer.isShown }
        assertEquals(listOf("حافظ نمونہ"), DBManager.getNaatKhuwans("19").map { it.Name })
        assertEquals(1, reading.rvSingers.adapter!!.itemCount)
        assertEquals(listOf(url("a=2"), url("a=3")), DBManager.getHamdONaatKhuwanAudios("19").map { it.audio_url })
        val player = buildPlayer()
        // Passes once both audios are saved under their SHA-1 names and the service is playing.
        Host.waitFor { files.all { it.exists() } && player.mPlayer?.isPlaying == true }
    }

    @Test
    fun audioKalamListsTheChannelsAndAChannelShowsItsAudiosAndInfoAndPlaysATappedAudioOnceAllowed() {
        answer(true)
        val channels = openChannels()
        // Each channel's name is paired with its audio count.
        assertEquals(listOf("نمونہ نعت چینل" to "2", "آزمائشی آواز" to "1"), channels.adapter!!.list.map { it.name to it.count })
        // Waits until the first row's image has loaded.
        Host.waitFor { (channels.recyclerView.findViewHolderForAdapterPosition(0) as? AudioKalamAdapter.ViewHolder)?.ivImage?.drawable is BitmapDrawable }
        tapRow(channels.recyclerView, 0)
        answer(false) // the dialog the channel opens with
        val channel = activity.screen() as ChannelDetailsFragment
        Host.waitFor { channel.llMain.isShown && channel.ivImage.drawable is BitmapDrawable }
        assertEquals("نمونہ نعت چینل", channel.tvTitle.text.toString())
        // The first page of the channel lists its audios.
        val audios = channel.fragments[0].fragment as PoetAudioListFragment
        Host.waitFor { audios.isResumed }
        assertEquals(listOf("چاند ستاروں کی محفل", "ہوا کے دوش پہ خوشبو"), audios.adapter.audioItems.map { it.title })
        val file = audioFile("c=1")
        tapRow(audios.recyclerView, 0)
        answer(true)
        Host.waitFor { activity.mvcPlayer.isShown }
        val player = buildPlayer()
        Host.waitFor { file.exists() && player.mPlayer?.isPlaying == true }
        channel.tabLayout.getTabAt(1)!!.select()
        val info = channel.fragments[1].fragment as PoetInfoFragment
        Host.waitFor { info.isResumed }
        assertEquals("فرضی چینل، آزمائشی نعتوں اور حمد کے لیے۔", info.tvDescription.text.toString())
        // Only the YouTube and Facebook links are shown for this channel.
        assertEquals(listOf(true, true, false, false), listOf(info.rlYoutube, info.rlFacebook, info.rlTwitter, info.rlInstagram).map { it.isShown })
        // After the process was ended, the system makes the screens again from their saved state.
        val saved = Bundle().also { Host.controller.saveInstanceState(it) }
        // The test passes only if building the activity from the saved bundle does not throw.
        Robolectric.buildActivity(MainActivity::class.java).setup(saved)
        Host.waitFor { true }
        // A rotation builds the channel's view again, with its two pages, before the new screen starts.
        Host.controller.recreate()
        activity = Host.controller.get()
        Host.waitFor { true }
        // The assertions use the channel fragment taken before the recreate.
        assertEquals(2, channel.fragments.size)
        assertEquals(2, channel.tabLayout.tabCount)
    }

    @Test
    fun theMiniPlayerShowsThePlayersStatesAndIsControlledFromItselfAndTheNotification() {
        // Granted up front, so no permission dialog opens in this test.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK)
        tapRow(openChannels().recyclerView, 0)
        val audios = (activity.screen() as ChannelDetailsFragment).fragments[0].fragment as PoetAudioListFragment
        Host.waitFor { audios.isResumed }
        fun play(row: Int): PlayerService {
            tapRow(audios.recyclerView, row)
            Host.waitFor { activity.mvcPlayer.isShown }
            return buildPlayer()
        }
        audioFile("c=1")
        val onlineCheck = ArrayList<Runnable>()
        // AsyncTask work is held in onlineCheck instead of running, which leaves the player in its
        // loading state.
        ShadowPausedAsyncTask.overrideExecutor { onlineCheck.add(it) }
        val player = play(0)
        Host.waitFor { activity.pbLoading.isShown && !activity.ivPausePlay.isShown }
        assertTrue(activity.tvTrackName.text.contains("چاند ستاروں کی محفل"))
        // The executor is released first, then the held checks are run by hand.
        ShadowPausedAsyncTask.overrideExecutor(null)
        onlineCheck.forEach { it.run() }
        Host.waitFor { player.mPlayer?.isPlaying == true && cardShows(R.drawable.pause) && !activity.pbLoading.isShown }
        activity.tap(R.id.llPausePlay)
        // The tap only queues a service start, so it is delivered to the running service by hand.
        player.onStartCommand(playerStart(), 0, 2)
        Host.waitFor { !player.mPlayer!!.isPlaying && cardShows(R.drawable.play) }
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(101)
        // Applying the RemoteViews inflates the notification's layout so its buttons can be
        // clicked.
        val buttons = notification.contentView.apply(app, FrameLayout(app))
        buttons.findViewById<View>(R.id.ivPausePlay).performClick()
        player.onStartCommand(playerStart(), 0, 3)
        Host.waitFor { player.mPlayer!!.isPlaying && cardShows(R.drawable.pause) }
        buttons.findViewById<View>(R.id.ivClose).performClick()
        player.onStartCommand(playerStart(), 0, 4)
        Host.waitFor { !activity.mvcPlayer.isShown && shadowOf(player).isStoppedBySelf }
        // Offline, the next audio is not downloaded and the card tells of the network.
        System.setProperty("naat.onlineProbe", "127.0.0.1:1")
        try {
            val offline = play(1)
            Host.waitFor { activity.llNetworkError.isShown && activity.ivPausePlay.isShown }
            activity.tap(R.id.llClosePlayer)
            assertFalse(activity.mvcPlayer.isShown)
            // After the card is closed, the service's next command leads it to stop itself.
            offline.onStartCommand(playerStart(), 0, 2)
            assertTrue(shadowOf(offline).isStoppedBySelf)
        } finally {
            System.setProperty("naat.onlineProbe", "127.0.0.1:${Host.server.port}")
        }
    }

    @Test
    fun anAudioIsKeptUnderTheSha1OfItsUrlAndOneAlreadyKeptPlaysWithoutADownload() {
        // The file is written before playback starts.
        val kept = audioFile("c=1").apply { writeText("kept") }
        val player = buildPlayer(keptModel("c=1"))
        Host.waitFor { player.mPlayer?.isPlaying == true }
        // The content is unchanged, so nothing downloaded over the kept file.
        assertEquals("kept", kept.readText())
    }

    /**
     * Builds a player intent for these URLs directly, without going through any screen.
     */
    private fun keptModel(vararg queries: String) =
        Intent(app, PlayerService::class.java).putExtra("INTENT_PLAYER_MODEL", PlayerModel(urls = ArrayList(queries.map { url(it) })))

    @Test
    fun aFinishedTrackIsReleasedAndANextOneThatCannotPlayEndsPlayback() {
        val files = listOf("c=1", "c=2").map { audioFile(it).apply { writeText("kept") } }
        // The first track lasts 500 ms, so it finishes quickly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(files[0])), ShadowMediaPlayer.MediaInfo(500, 0))
        // Setting the second file as the data source throws, so the next track cannot play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(files[1])), IOException("not audio"))
        val player = buildPlayer(keptModel("c=1", "c=2"))
        Host.waitFor { player.mPlayer?.isPlaying == true }
        val first = player.mPlayer!!
        Host.waitFor { player.mPlayer !== first }
        // The finished player was released (END state), and no player took its place.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        assertEquals(null, player.mPlayer)
    }

    @Test
    fun aNewAudioLeavesTheDownloadOfTheOneBeforeUnstarted() {
        val before = audioFile("c=3")
        val now = audioFile("c=1").apply { writeText("kept") }
        val onlineCheck = ArrayList<Runnable>()
        // The online checks are held, so the first audio's download cannot start before the second
        // command arrives.
        ShadowPausedAsyncTask.overrideExecutor { onlineCheck.add(it) }
        val player = buildPlayer(keptModel("c=3"))
        player.onStartCommand(keptModel("c=1"), 0, 2)
        ShadowPausedAsyncTask.overrideExecutor(null)
        onlineCheck.forEach { it.run() }
        // Leaves a second of real time in which a download of the first audio could start.
        Thread.sleep(1000)
        Host.waitFor { player.mPlayer?.isPlaying == true }
        assertFalse(before.exists())
        // Only the new audio's path stays in the player's model.
        assertEquals(listOf(now.absolutePath), player.playerModel!!.paths)
    }

    @Test
    fun aShortFocusLossPausesUntilFocusReturnsAndALastingOneKeepsThePause() {
        audioFile("c=1").writeText("kept")
        val player = buildPlayer(keptModel("c=1"))
        Host.waitFor { player.mPlayer?.isPlaying == true }
        // A transient loss pauses playback, and regaining focus resumes it.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(player.mPlayer!!.isPlaying)
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(player.mPlayer!!.isPlaying)
        // After a lasting loss, regaining focus leaves playback paused.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(player.mPlayer!!.isPlaying)
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(player.mPlayer!!.isPlaying)
    }

    @Test
    fun theChannelListIsFetchedAgainOnlyOnceTheStoredOneIsADayOld() {
        // The stored update time is in UTC, in the same pattern ApiController uses when storing
        // one.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
        fun open(minutesOld: Int): ChannelsFragment {
            // Marks the channel list as last updated the given number of minutes ago.
            PreferenceHelper.setLastDataUpdateDate(app, "TIME_CHANNEL_LIST", format.format(Date(System.currentTimeMillis() - minutesOld * 60000L)))
            activity.findViewById<View>(R.id.mcvAudioKalam).performClick()
            activity.supportFragmentManager.executePendingTransactions()
            return activity.screen() as ChannelsFragment
        }
        // Listed at once from the store, or only once the server has answered.
        assertTrue(open(24 * 60 - 1).adapter != null)
        activity.supportFragmentManager.popBackStackImmediate()
        val fetched = open(24 * 60)
        assertTrue(fetched.adapter == null)
        Host.waitFor { fetched.adapter != null }
    }

    @Test
    fun aDeletedAudioInTheKalamUpdateRemovesThatSingersStoredAudiosAndTheirFiles() {
        // Stores one audio, with its file, for each of singers 1 and 2 of kalam 3.
        val files = listOf("1", "2").map { singer ->
            DBManager.insertHamdONaatKhuwanAudio(AudioModel().apply { audio_url = url("d=$singer"); hamdONaatKhuwanID = singer; hamdONaatSrNo = "3" })
            audioFile("d=$singer").apply { writeText("kept") }
        }
        // A single update entry for kalam 3; the asserts below show that it removes singer 2's
        // audio.
        val update = HamdoNaatResponse(audioDataUpdateList = arrayListOf(AudioDataUpdateModel("4", "2", "3", "2025-02-12 10:00:00", "1")))
        val done = CountDownLatch(1)
        // The completion callback counts the latch down, and the test waits up to 10 seconds for
        // it.
        DBInsertionsExecutor(app, update) { done.countDown() }.executeInsertions()
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(listOf(url("d=1")), DBManager.getHamdONaatKhuwanAudios("3").map { it.audio_url })
        // Singer 1's file stays and singer 2's file is deleted.
        assertEquals(listOf(true, false), files.map { it.exists() })
    }
}
