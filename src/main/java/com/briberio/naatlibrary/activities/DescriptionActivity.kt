/*
 * Displays one hamd/naat text and lets the user play, copy, share and bookmark it. The model comes
 * from the intent and is then reloaded from DBManager by srNo. setNaatLines splits its lines into
 * LineModel stanzas for DescriptionAdapter, and setAdapter records a visit. Tapping llAudio leads
 * to setSingers. That call may first go through callNaatKhuwanAPI to sync the singer list into the
 * local database, then setSingersList runs. Picking a singer runs callAudioListAPI, which syncs
 * that singer's audio rows and then hands the stored rows to setPlayer. Copy and share are limited
 * per UTC day through the count kept in PreferenceHelper, and the llSingers bottom panel locks
 * background scrolling while it is open.
 */
package com.briberio.naatlibrary.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.adapter.DescriptionAdapter
import com.briberio.naatlibrary.adapter.SingersAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.dialogs.MessageDialog
import com.briberio.naatlibrary.entities.AudioModel
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.HamdoNaatKhuwanModel
import com.briberio.naatlibrary.entities.LineModel
import com.briberio.naatlibrary.entities.PlayerModel
import com.briberio.naatlibrary.entities.ShareKalamCountModel
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.FileUtils
import com.briberio.naatlibrary.utils.PopUpUtils
import com.briberio.naatlibrary.utils.PreferenceHelper
import com.briberio.naatlibrary.view.LockableNestedScrollView

class DescriptionActivity : ToolbarActivity() {

    lateinit var nestedSV: LockableNestedScrollView
    lateinit var recyclerView: RecyclerView
    lateinit var ivDecrease: ImageView
    lateinit var ivIncrease: AppCompatImageView
    lateinit var ivFavorite: AppCompatImageView
    lateinit var llEmptyView: LinearLayout
    lateinit var llTextDecrease: LinearLayout
    lateinit var llTextIncrease: LinearLayout
    lateinit var llCopy: LinearLayout
    lateinit var llShare: LinearLayout
    lateinit var llMakeFavorite: LinearLayout
    lateinit var llAudio: LinearLayout
    lateinit var llInactiveBG: LinearLayout
    lateinit var llSingers: LinearLayout
    /**
     * Stays null when no model is loaded, because setAdapter is reached only through setNaatLines;
     * that is why callers use adapter?.
     */
    var adapter: DescriptionAdapter? = null
    lateinit var rvSingers: RecyclerView
    /**
     * Null when the intent has no "NAAT_MODEL" extra; most methods below dereference it with !!,
     * so they assume initControls found a model.
     */
    var hamdNaatModel: HamdNaatModel? = null
    /**
     * Appended to once by setNaatLines and never cleared, so it holds the stanzas for this screen
     * instance only.
     */
    var naatLines: ArrayList<LineModel> = ArrayList()
    lateinit var singersAdapter: SingersAdapter
    /**
     * Replaced on each setSingersList call; the positions that SingersAdapter passes to
     * callAudioListAPI index into this list.
     */
    var singerModels: ArrayList<HamdoNaatKhuwanModel> = ArrayList()
    /**
     * handler and runnable debounce llAudio taps; they are cancelled on the next tap and in
     * onStop.
     */
    var handler: Handler? = null
    var runnable: Runnable? = null

    override fun initControls() {
        super.initControls()
        // Counts every screen open in preferences, even when no model is found.
        PreferenceHelper.setKalamOpenedCount(PreferenceHelper.getKalamOpenedCount(this) + 1, this)
        // Views must be bound before setNaatLines, because setAdapter writes to llEmptyView and
        // recyclerView.
        initViews()
        getIntentData()
        if (hamdNaatModel != null) {
            setTitle22(hamdNaatModel!!.title)
            setNaatLines()
            showBackButton()
            setllAudioVisibility()
            AppUtils.logEventToAnalytics(this, "${javaClass.simpleName}_${hamdNaatModel!!.title}", getString(R.string.click))
        }
        // A 1 ms hide animation makes the singers panel start collapsed and re-enables background
        // scrolling, whether or not a model was loaded.
        setLLSingersVisibility(false, 1L)
    }

    /**
     * The audio button is shown only when the item carries a non-empty singer-list timestamp; both
     * null and "" hide it.
     */
    private fun setllAudioVisibility() {
        if (hamdNaatModel!!.hamdONaatKhuwanListUpdatedAt.isNullOrEmpty()) {
            llAudio.visibility = View.GONE
        } else {
            llAudio.visibility = View.VISIBLE
        }
    }

    /**
     * If the stored app-data timestamp differs from the item's timestamp, the local singer rows
     * are stale and are fetched first; otherwise the local database is used directly.
     */
    internal fun setSingers(showSingersList: Boolean) {
        if (hamdNaatModel!!.appDataHamdONaatKhuwanListUpdatedAt != hamdNaatModel!!.hamdONaatKhuwanListUpdatedAt) {
            callNaatKhuwanAPI(showSingersList)
        } else {
            setSingersList(showSingersList)
        }
    }

    /**
     * Rebuilds the singer adapter from the database on every call. With showSingersList set and
     * the audio button visible, a single singer starts playback of index 0 at once, and two or
     * more toggle the panel.
     */
    private fun setSingersList(showSingersList: Boolean) {
        if (hidePlayButtonIfHasNoSingers()) {
            return
        }
        singerModels = DBManager.getNaatKhuwans(hamdNaatModel!!.srNo)
        singersAdapter = SingersAdapter(this@DescriptionActivity, singerModels, ::callAudioListAPI)
        rvSingers.adapter = singersAdapter
        updatePlayButtonVisibility()

        if (showSingersList && llAudio.visibility == View.VISIBLE) {
            if (singerModels.size == 1) {
                callAudioListAPI(0)
            } else {
                setLLSingersVisibility(!(llSingers.visibility == View.VISIBLE))
            }
        }
    }

    /**
     * Returns true when the caller should stop. If there are no local singers and the timestamps
     * still differ (as callNaatKhuwanAPI leaves them after a failed download), it returns true
     * without changes. If there are no singers and the timestamps match, the remote list is really
     * empty. In that case both timestamps are cleared in the database row and in memory, which
     * makes setllAudioVisibility hide the button for good. Any exception, such as get(0) on an
     * empty query result, returns false so the list is still built.
     */
    private fun hidePlayButtonIfHasNoSingers(): Boolean {
        try {
            val naatKhuwans = DBManager.getNaatKhuwans(hamdNaatModel!!.srNo)
            return if (naatKhuwans.isEmpty() && hamdNaatModel!!.appDataHamdONaatKhuwanListUpdatedAt != hamdNaatModel!!.hamdONaatKhuwanListUpdatedAt) {
                true
            } else if (naatKhuwans.isEmpty()) {
                val hamdoNaatModel =
                    DBManager.getHamdONaatBySrNo(hamdNaatModel!!.srNo, "IS_HAMD_O_NAAT"
                    )[0]
                // Both timestamps are cleared on the fresh row and on the in-memory model so they
                // stay consistent and the next setSingers sees them as equal.
                hamdoNaatModel.hamdONaatKhuwanListUpdatedAt = ""
                hamdoNaatModel.appDataHamdONaatKhuwanListUpdatedAt = ""
                hamdNaatModel!!.hamdONaatKhuwanListUpdatedAt = ""
                hamdNaatModel!!.appDataHamdONaatKhuwanListUpdatedAt = ""
                DBManager.updateHamdoNaat(hamdoNaatModel)
                setllAudioVisibility()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * A singer whose audioDataUpdatedAt already equals updated_at has current local rows, so
     * playback starts from the database with no network call.
     */
    private fun callAudioListAPI(position: Int) {

        if (singerModels[position].audioDataUpdatedAt == singerModels[position].updated_at) {
            setPlayerFromLocal(position)
            return
        }
        showProgressDialog()
        ApiController.getHamdoNaatKhuwanAudioList(this, hamdNaatModel!!, singerModels[position]) {
            try {
                if (it != null) {
                    val firebaseAudios = ArrayList<AudioModel>()
                    for (model in it) {
                        // Each remote audio_url may hold several comma-separated URLs. For
                        // example, "a.mp3,,b.mp3" yields a.mp3 and b.mp3, and the empty middle
                        // entry is skipped. Entries are not trimmed, so a space after a comma
                        // stays part of the URL and affects the matching below.
                        val audioUrls: List<String> = model.audio_url.split(",")
                        for (audioUrl in audioUrls) {
                            if (audioUrl.replace(" ", "").isEmpty()) {
                                continue
                            }
                            val audioModel = AudioModel()
                            audioModel.audio_url = audioUrl
                            firebaseAudios.add(audioModel)
                        }
                    }

                    // Drop local audios that are no longer listed remotely
                    val localAudios = DBManager.getHamdONaatKhuwanAudios(singerModels[position], hamdNaatModel!!)
                    // A local row is removed, along with its downloaded file, when no remote URL
                    // equals its audio_url exactly.
                    val removeLocalAudios = ArrayList<AudioModel>()
                    for (localAudio in localAudios) {
                        val exists = ArrayList<AudioModel>()
                        for (firebaseAudio in firebaseAudios) {
                            if (firebaseAudio.audio_url == localAudio.audio_url) {
                                exists.add(firebaseAudio)
                            }
                        }
                        if (exists.isEmpty()) {
                            removeLocalAudios.add(localAudio)
                        }
                    }
                    for (removeLocalAudio in removeLocalAudios) {
                        FileUtils.deleteFile(this@DescriptionActivity, removeLocalAudio.audio_url)
                        DBManager.deleteHamdONaatKhuwanAudio(removeLocalAudio)
                    }
                    // Remote entries take the singer ID and srNo here, so the triple compared
                    // below can match stored rows. Entries already stored under the same ID, srNo
                    // and URL are not inserted again.
                    for (fireBaseAudio in firebaseAudios) {
                        fireBaseAudio.hamdONaatKhuwanID = singerModels[position].hamdONaatKhuwanID
                        fireBaseAudio.hamdONaatSrNo = hamdNaatModel!!.srNo
                        var alreadyStored = false
                        for (localAudio in localAudios) {
                            if (fireBaseAudio.hamdONaatKhuwanID == localAudio.hamdONaatKhuwanID && fireBaseAudio.hamdONaatSrNo == localAudio.hamdONaatSrNo && fireBaseAudio.audio_url == localAudio.audio_url) {
                                alreadyStored = true
                                break
                            }
                        }
                        if (!alreadyStored) {
                            DBManager.insertHamdONaatKhuwanAudio(fireBaseAudio)
                        }
                    }

                    // The singer is marked synced only after a successful fetch, so later taps use
                    // the local path.
                    singerModels[position].audioDataUpdatedAt = singerModels[position].updated_at
                    DBManager.updateNaatKhuwans(singerModels[position], hamdNaatModel!!.srNo)

                    setPlayerFromLocal(position)
                } else {
                    // On a failed fetch the timestamp stays unchanged, so the next tap retries;
                    // meanwhile whatever audio is already stored is still played.
                    PopUpUtils.showMessagePopupWindow(
                        this@DescriptionActivity, getString(R.string.app_name), getString(R.string.download_failed_message), llAudio
                    )

                    setPlayerFromLocal(position)
                }
                // This sits inside the try, so it runs only when the steps above finish without
                // throwing.
                hideProgressDialog()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Playback always reads the rows back from the database, so the player gets the synced state
     * and not the raw remote list. An analytics event named with the title and singer is also
     * logged.
     */
    private fun setPlayerFromLocal(position: Int) {
        setPlayer(position, DBManager.getHamdONaatKhuwanAudios(singerModels[position], hamdNaatModel!!))
        AppUtils.logEventToAnalytics(
            this, "${javaClass.simpleName}_Playing_${hamdNaatModel!!.title}_${singerModels[position].Name}", getString(R.string.click)
        )
    }

    /**
     * With no audio rows, a running player is closed by clicking its close control and nothing
     * else happens. Otherwise the inherited playerModel is replaced and downloadAudios receives
     * the rows. The title line shows a fixed status string until playback is ready.
     */
    private fun setPlayer(position: Int, audios: ArrayList<AudioModel>) {
        if (audios.isEmpty()) {
            if (isPlayerServiceRunning()) {
                llClosePlayer.performClick()
            }
            return
        }
        ivPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play))
        setLLSingersVisibility(false)
        setPlayerTitle(hamdNaatModel!!.title, singerModels[position].Name, "پینڈنگ")
        playerModel = PlayerModel()
        playerModel.srNo = hamdNaatModel!!.srNo
        playerModel.title = hamdNaatModel!!.title
        playerModel.singer = singerModels[position].Name
        playerModel.poet = hamdNaatModel!!.poetsName
        downloadAudios(audios) {
            // The panel is hidden again once the download callback reports true.
            if (it) {
                setLLSingersVisibility(false)
            }
        }
    }

    /**
     * Inserts only the singers not already stored for this item; stored singers missing from the
     * response are kept. On success, the app-data timestamp is set equal to the remote one and
     * saved, so the next setSingers takes the local path.
     */
    private fun callNaatKhuwanAPI(showSingersList: Boolean) {
        showProgressDialog()
        ApiController.getHamdoNaatKhuwanList(this, hamdNaatModel!!) {
            try {
                if (it != null) {
                    for (model in it) {
                        if (!DBManager.isHamdONaatKhuwanExists(model, hamdNaatModel!!)) {
                            DBManager.insertHamdONaatKhuwan(model, hamdNaatModel!!)
                        }
                    }
                    hamdNaatModel!!.appDataHamdONaatKhuwanListUpdatedAt = hamdNaatModel!!.hamdONaatKhuwanListUpdatedAt
                    DBManager.updateHamdONaatKhuwanListUpdatedAt(hamdNaatModel!!)
                } else {
                    PopUpUtils.showMessagePopupWindow(
                        this@DescriptionActivity, getString(R.string.app_name), getString(R.string.download_failed_message), llAudio
                    )
                }
                // setSingersList runs after both success and failure, so a failed fetch still
                // shows any singers stored earlier.
                hideProgressDialog()

                setSingersList(showSingersList)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Only ever shows the button; hiding is left to setllAudioVisibility.
     */
    private fun updatePlayButtonVisibility() {
        if (singerModels.size > 0) {
            llAudio.visibility = View.VISIBLE
        }
    }

    /**
     * The list of items shared today is reset in memory when the stored date is not today's UTC
     * date, so the limit applies per day. The limit dialog appears only when today's list has
     * reached SHARE_MAX_COUNT and this item is not in it. For example, with a limit of 3 and three
     * other items shared today, a new item is blocked but one of those three can be shared again.
     */
    override fun onClickShareButton() {
        val date = AppUtils.getCurrentDate("yyyy-MM-dd", AppConstants.UTC)
        val storedModel = PreferenceHelper.getShareKalamCount(this)
        if (date != storedModel.date) {
            storedModel.hamdNaatModels = java.util.ArrayList()
        }
        if ((date == storedModel.date && storedModel.hamdNaatModels.size >= AppConstants.SHARE_MAX_COUNT) && !hamdNaatModelExists(storedModel)) {
            val dialog = MessageDialog(this) { }
            dialog.setDialogMessage(getString(R.string.share_kalam_limit_msg))
            dialog.show(supportFragmentManager, "TAG_")
        } else {
            AppUtils.shareTextIntentWithBradCast(this, hamdNaatModel)
        }
    }

    /**
     * Uses the same daily gate as onClickShareButton. On success it copies the text plus the
     * concatenated suffix, separated by a space, and records this item through
     * PreferenceHelper.updateCount.
     */
    fun onCopyShareButton() {
        val date = AppUtils.getCurrentDate("yyyy-MM-dd", AppConstants.UTC)
        val storedModel = PreferenceHelper.getShareKalamCount(this)
        if (date != storedModel.date) {
            storedModel.hamdNaatModels = java.util.ArrayList()
        }
        if ((date == storedModel.date && storedModel.hamdNaatModels.size >= AppConstants.SHARE_MAX_COUNT) && !hamdNaatModelExists(storedModel)) {
            val dialog = MessageDialog(this) { }
            dialog.setDialogMessage(getString(R.string.share_kalam_limit_msg))
            dialog.show(supportFragmentManager, "TAG_")
        } else {
            AppUtils.copyTextToClipBoard(
                this, AppUtils.getLines(hamdNaatModel) + " " + AppUtils.getConcatenateText(this), true, getString(R.string.copied)
            )
            if (hamdNaatModel != null) {
                PreferenceHelper.updateCount(this, hamdNaatModel!!)
                AppUtils.logEventToAnalytics(
                    this,
                    "${javaClass.simpleName}_copyOrShareFUllHamdoNaat_${hamdNaatModel!!.title}",
                    getString(R.string.click)
                )
            }
            // storedModel is the snapshot read before updateCount, so this check and size reflect
            // the state before this copy.
            if (!hamdNaatModelExists(storedModel) && storedModel.hamdNaatModels.size > 1) {
                if ((storedModel.hamdNaatModels.size) % AppConstants.SHARE_COPY_AD_REMINDER == 0) {
                }
            }
        }
    }

    /**
     * An item counts as already shared only when srNo, poetsName and title all match; without a
     * loaded model it returns false.
     */
    private fun hamdNaatModelExists(shareKalamCountModel: ShareKalamCountModel): Boolean {
        if (hamdNaatModel != null) {
            for (shared in shareKalamCountModel.hamdNaatModels) {
                if (shared.srNo == hamdNaatModel!!.srNo && shared.poetsName == hamdNaatModel!!.poetsName && shared.title == hamdNaatModel!!.title) {
                    return true
                }
            }
        }
        return false
    }

    private fun initViews() {
        nestedSV = findViewById(R.id.nestedSV)
        recyclerView = findViewById(R.id.recyclerView)
        rvSingers = findViewById(R.id.rvSingers)
        ivDecrease = findViewById(R.id.ivDecrease)
        ivIncrease = findViewById(R.id.ivIncrease)
        ivFavorite = findViewById(R.id.ivFavorite)
        llEmptyView = findViewById(R.id.llEmptyView)
        llTextDecrease = findViewById(R.id.llTextDecrease)
        llTextIncrease = findViewById(R.id.llTextIncrease)
        llCopy = findViewById(R.id.llCopy)
        llShare = findViewById(R.id.llShare)
        llMakeFavorite = findViewById(R.id.llMakeFavorite)
        llAudio = findViewById(R.id.llAudio)
        llInactiveBG = findViewById(R.id.llInactiveBG)
        llSingers = findViewById(R.id.llSingers)
        // Sets the font-size buttons' enabled state from the stored font increment before any
        // click.
        updateButtonEnables(ivDecrease, ivIncrease)
    }

    private fun getIntentData() {
        // The intent copy is replaced by the database row with the same srNo, so timestamps and
        // bookmark state are current. If the extra is missing or the query returns no row, the
        // exception is swallowed and the intent value, possibly null, stays.
        hamdNaatModel = intent.getParcelableExtra<HamdNaatModel>("NAAT_MODEL")
        try {
            hamdNaatModel = DBManager.getHamdONaatBySrNo(hamdNaatModel!!.srNo, "IS_HAMD_O_NAAT")[0]
        } catch (e: Exception) {
        }
    }

    private fun setNaatLines() {
        var lines = ""
        // The newline is appended before the blank check, so a blank line between text lines
        // leaves "\n\n". For example, "a", "", "b" becomes "a\n\nb", which marks a stanza break.
        for (line in hamdNaatModel!!.lines.replace("\r", "").split("\n")) {
            if (lines.isNotEmpty()) {
                lines += "\n"
            }
            if (line.replace(" ", "").isEmpty()) continue
            lines += line
        }
        // split always returns at least one element, so the real gates are a non-blank first chunk
        // and whether there is more than one stanza.
        if (lines.split("\n\n").isNotEmpty()) {
            if (lines.split("\n\n")[0].replace(" ", "").isNotEmpty()) {
                if (lines.split("\n\n").size > 1) {
                    val list = ArrayList(lines.split("\n\n"))
                    for (i in list.indices) {
                        naatLines.add(LineModel(list[i], false))
                    }
                } else {
                    // No blank-line stanzas: group the single lines by the model's spacing
                    val list = ArrayList(hamdNaatModel!!.lines.replace("\n", "\n").replace("\\n", "\n").split("\n"))
                    var linesPerGroup: Int
                    // A blank spacing, or any failure reading it, is written back to the model as
                    // "2".
                    try {
                        if (hamdNaatModel!!.spacing.replace(" ", "").isEmpty()) {
                            hamdNaatModel!!.spacing = "2"
                        }
                    } catch (e: Exception) {
                        hamdNaatModel!!.spacing = "2"
                    }
                    try {
                        // spacing larger than the line count makes the whole text one group; zero,
                        // negative or non-numeric values fall back to 2. For example, spacing "4"
                        // with 3 lines gives 3.
                        linesPerGroup = if (hamdNaatModel!!.spacing.toInt() > list.size) {
                            list.size
                        } else if (hamdNaatModel!!.spacing.toInt() > 0) {
                            hamdNaatModel!!.spacing.toInt()
                        } else {
                            2
                        }
                    } catch (e: Exception) {
                        linesPerGroup = 2
                    }
                    // A blank entry is inserted at index 0 so the loop can run from 1 and the
                    // 1-based index i lines up with i % linesPerGroup; it is inserted even if
                    // toInt threw, so the first source line is still shown.
                    list.add(0, "")

                    var linesList = ArrayList<String>()
                    for (i in 1 until list.size) {
                        linesList.add(list[i])
                        // The guard i >= linesPerGroup-1 always holds once i % linesPerGroup == 0,
                        // so chunks close every linesPerGroup lines. Example: 5 lines, spacing 2
                        // gives chunks (1,2), (3,4) and the leftover (5) via the next branch.
                        if (i % linesPerGroup == 0 && i >= linesPerGroup-1) {
                            var line = ""
                            for (j in linesList.indices) {
                                line += linesList[j]
                                if (j < linesList.size - 1) {
                                    line += "\n"
                                }
                            }
                            naatLines.add(LineModel(line, false))
                            linesList = ArrayList()
                        } else if (i >= list.size - 1) {
                            var line = ""
                            for (j in linesList.indices) {
                                line += linesList[j]
                                if (j < linesList.size - 1) {
                                    line += "\n"
                                }
                            }
                            naatLines.add(LineModel(line, false))
                            linesList = ArrayList()
                        }
                    }
                }
            }
        }
        // Called on every path, so the empty view and adapter are set even when no stanza was
        // produced.
        setAdapter()
    }

    /**
     * Records the visit on the database row: lastSeenTime is set to the current UTC timestamp and
     * seenCount is incremented. A missing or non-numeric seenCount counts as 0, so "4" becomes "5"
     * and garbage becomes "1".
     */
    private fun setAdapter() {
        if (hamdNaatModel != null) {
            val date = AppUtils.getCurrentDate("yyyy-MM-dd_HH:mm:ss", AppConstants.UTC)
            val model = DBManager.getHamdONaatBySrNo(hamdNaatModel!!.srNo, "IS_HAMD_O_NAAT")[0]
            model.lastSeenTime = date
            var count = 1
            try {
                count += model.seenCount.toInt()
            } catch (e: Exception) {

            }
            model.seenCount = count.toString()
            DBManager.updateHamdoNaat(model)
        }
        // The empty view is shown only when no stanza was produced.
        llEmptyView.visibility = if (naatLines.isNullOrEmpty()) View.VISIBLE else View.GONE
        adapter = DescriptionAdapter(this@DescriptionActivity, naatLines) { }
        recyclerView.adapter = adapter
    }

    override fun attachListens() {
        llTextDecrease.setOnClickListener {
            // Font size changes in steps of 2 stored in preferences. notifyDataSetChanged re-binds
            // the rows with the new value, and updateButtonEnables refreshes both buttons.
            val fontInc = PreferenceHelper.getFontInc(this) - 2
            PreferenceHelper.setFontInc(fontInc, this)
            adapter?.notifyDataSetChanged()
            updateButtonEnables(ivDecrease, ivIncrease)
        }
        llTextIncrease.setOnClickListener {
            val fontInc = PreferenceHelper.getFontInc(this) + 2
            PreferenceHelper.setFontInc(fontInc, this)
            adapter?.notifyDataSetChanged()
            updateButtonEnables(ivDecrease, ivIncrease)
        }
        llCopy.setOnClickListener {
            onCopyShareButton()
        }
        // Each tap cancels the pending action and schedules a new one 500 ms later, so a burst of
        // taps opens the singers list only once.
        llAudio.setOnClickListener {
            if (handler != null && runnable != null) {
                try {
                    handler!!.removeCallbacks(runnable!!)
                } catch (e: Exception) {

                }
            }
            handler = Handler(Looper.getMainLooper())
            // Close a running player first, then open the singers list
            runnable = Runnable {
                // A visible player is closed first, and setSingers runs a further 500 ms later,
                // after the close has started.
                if (mvcPlayer.visibility == View.VISIBLE) {
                    llClosePlayer.performClick()
                    val handler2 = Handler(Looper.getMainLooper())
                    handler2.postDelayed(
                        {
                            setSingers(true)
                        },
                        500
                    )
                } else {
                    setSingers(true)
                }
                handler!!.removeCallbacks(runnable!!)

            }
            handler!!.postDelayed(runnable!!, 500)
        }
        llShare.setOnClickListener { onClickShareButton() }
        // Tapping the dimmed overlay closes an open panel using the shared animateDuration.
        llInactiveBG.setOnClickListener { if (llSingers.visibility == View.VISIBLE) setLLSingersVisibility(false, animateDuration) }
        llMakeFavorite.setOnClickListener {
            // Reads a fresh row so the toggle uses the stored state. isBookmark "0" means not
            // bookmarked; any other value is the UTC time the bookmark was made.
            val model = DBManager.getHamdONaatBySrNo(hamdNaatModel!!.srNo, "IS_HAMD_O_NAAT")[0]
            val makeBookmark = (model.isBookmark == "0")
            if (makeBookmark) {
                model.isBookmark = AppUtils.getCurrentDate("yyyy-MM-dd_HH:mm:ss", AppConstants.UTC)
                Toast.makeText(this, getString(R.string.added_to_bookmark), Toast.LENGTH_SHORT).show()
            } else {
                model.isBookmark = "0"
                Toast.makeText(this, getString(R.string.removed_from_bookmark), Toast.LENGTH_SHORT).show()
            }
            DBManager.updateHamdoNaat(model)
            if (makeBookmark && DBManager.getBookmarkedHamdONaat().size > 1) {
                if ((DBManager.getBookmarkedHamdONaat().size) % AppConstants.FAVORITE_AD_REMINDER == 0) {
                }
            }
            // Refreshes the heart icon from the database after the update is saved.
            setFavoriteView()
        }
    }

    /**
     * Both the icon and the accessibility description follow the bookmark state in the database.
     */
    private fun setFavoriteView() {
        ivFavorite.setImageDrawable(
            ContextCompat.getDrawable(
                this@DescriptionActivity,
                if (DBManager.isBookmark(hamdNaatModel!!.srNo)) R.drawable.heart_filled else R.drawable.heart_empty
            )
        )
        if (DBManager.isBookmark(hamdNaatModel!!.srNo)) {
            llMakeFavorite.contentDescription = getString(R.string.remove_favorite)
        } else {
            llMakeFavorite.contentDescription = getString(R.string.make_favorite)
        }
    }

    /**
     * Opening slides the panel to translationY 0 and fades it in, while the overlay fades from 0
     * to 1 over a fixed 600 ms. Closing slides the panel down by its own height and fades it out;
     * both views become GONE only when that animation ends, and the overlay fades over 700 ms.
     * Background scrolling and adapter input are disabled while the panel is open.
     */
    private fun setLLSingersVisibility(isVisible: Boolean, duration: Long = 600L) {
        disableEnableBackground(!isVisible)
        if (isVisible) {
            llSingers.visibility = View.VISIBLE
            llSingers.animate().translationY(0f).alpha(1.0f).setDuration(duration)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        llSingers.visibility = View.VISIBLE
                    }
                })
            llInactiveBG.visibility = View.VISIBLE
            llInactiveBG.alpha = 0f
            llInactiveBG.animate().alpha(1.0f).setDuration(600).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }
            })
        } else {
            llSingers.animate().translationY(llSingers.height.toFloat()).alpha(0.0f).setDuration(duration).setListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        llSingers.visibility = View.GONE
                        llInactiveBG.visibility = View.GONE
                    }
                })
            llInactiveBG.animate().alpha(0.0f).setDuration(700).setListener(null)
        }
    }

    /**
     * Passes the same flag to the text adapter and to the scroll view's lock, so both are enabled
     * or disabled together.
     */
    fun disableEnableBackground(isEnable: Boolean) {
        adapter?.setEnabled(isEnable)
        nestedSV.setScrollingEnabled(isEnable)
    }

    override fun getResourceID(): Int {
        return R.layout.activity_description
    }

    override fun isShowPlayer() = true

    override fun showAdmobBanner(): Boolean {
        return true
    }
    /**
     * Back first closes an open singers panel and leaves the screen only when the panel is already
     * closed.
     */
    override fun onBackPressed() {
        if (llSingers.visibility == View.VISIBLE) {
            setLLSingersVisibility(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Cancels a pending llAudio action so it does not run after the screen stops.
     */
    override fun onStop() {
        super.onStop()
        if (handler != null && runnable != null) {
            try {
                handler!!.removeCallbacks(runnable!!)
            } catch (e: Exception) {

            }
        }
    }

    /**
     * The heart is refreshed on every resume, so bookmark changes made on other screens show here.
     */
    override fun onResume() {
        super.onResume()
        setFavoriteView()
    }
}
