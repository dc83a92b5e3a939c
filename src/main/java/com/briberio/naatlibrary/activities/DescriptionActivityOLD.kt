/*
 * Shows the text of one HamdNaatModel split into blocks of lines, and lets the user copy or share
 * it, resize the text, and pick a singer whose audio is then played. initControls reads the model
 * from the intent and reloads it from DBManager, builds the line blocks for DescriptionAdapter,
 * and decides whether the audio button shows. Tapping audio compares paired updatedAt stamps to
 * choose between fetching the singer list through ApiController or reading it from the database. A
 * chosen singer's audio list is synced the same way before the player is set up. Copy and share
 * share one daily limit kept in PreferenceHelper.
 */
package com.briberio.naatlibrary.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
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
import com.briberio.naatlibrary.utils.PreferenceHelper
import com.briberio.naatlibrary.view.LockableNestedScrollView

class DescriptionActivityOLD : ToolbarActivity() {

    /**
     * Null until getIntentData runs; most methods below dereference it with !! and so need a model
     * to have been loaded.
     */
    var hamdNaatModel: HamdNaatModel? = null
    /**
     * Filled once by setNaatLines; each entry is one block of spacing-sized lines, and the adapter
     * is given this same list.
     */
    var naatLines = ArrayList<LineModel>()
    lateinit var recyclerView: RecyclerView
    var adapter: DescriptionAdapter? = null
    lateinit var llCopy: LinearLayout
    lateinit var llShare: LinearLayout
    lateinit var llAudio: LinearLayout
    lateinit var rvSingers: RecyclerView
    lateinit var llInactiveBG: LinearLayout
    lateinit var llSingers: LinearLayout

    /**
     * Replaced by setSingersList with the database rows for the current srNo; callAudioListAPI
     * indexes into it with the adapter position, so it must be filled before any singer is tapped.
     */
    var singerModels = ArrayList<HamdoNaatKhuwanModel>()
    lateinit var singersAdapter: SingersAdapter
    lateinit var ivDecrease: ImageView
    lateinit var ivIncrease: AppCompatImageView
    lateinit var llTextDecrease: LinearLayout
    lateinit var llTextIncrease: LinearLayout
    lateinit var nestedSV: LockableNestedScrollView

    override fun initControls() {
        super.initControls()
        // The opening counter is raised on every launch, before the model is read and even when
        // none arrives.
        PreferenceHelper.setKalamOpenedCount(PreferenceHelper.getKalamOpenedCount(this) + 1, this)
        initViews()
        // Must run before the let block, since it is what sets hamdNaatModel.
        getIntentData()
        hamdNaatModel?.let {
            setTitle22(it.title)
            setNaatLines()
            showBackButton()
            setllAudioVisibility()
        }
        // The panel starts hidden with a 1 ms animation, which also enables the lines list and
        // scrolling through disableEnableBackground.
        setLLSingersVisibility(isVisible = false, duration = 1)
    }

    private fun setllAudioVisibility() {

        // A null or empty server stamp is taken to mean the kalam has no singers;
        // hidePlayButtonIfHasNoSingers blanks this stamp to reach the same result.
        if (hamdNaatModel!!.hamdONaatKhuwanListUpdatedAt.isNullOrEmpty())
            llAudio.visibility = View.GONE
        else
            llAudio.visibility = View.VISIBLE
    }


    private fun setSingers(showSingersList: Boolean) {
        // The appData stamp records the server stamp at the last successful singer fetch; when the
        // two differ the list is fetched first, and callNaatKhuwanAPI copies the stamp across so
        // later taps go straight to setSingersList.
        if (hamdNaatModel!!.appDataHamdONaatKhuwanListUpdatedAt != hamdNaatModel!!.hamdONaatKhuwanListUpdatedAt)
            callNaatKhuwanAPI(showSingersList)
        else
            setSingersList(showSingersList)
    }

    private fun setSingersList(showSingersList: Boolean) {
        // Stops here when the database holds no singers for this srNo, after the audio button has
        // been hidden.
        if (hidePlayButtonIfHasNoSingers())
            return
        singerModels = DBManager.getNaatKhuwans(hamdNaatModel!!.srNo)
        // The click lambda receives the tapped position, which callAudioListAPI uses to index
        // singerModels.
        singersAdapter = SingersAdapter(this, singerModels, {
            callAudioListAPI(it)
        })
        rvSingers.adapter = singersAdapter
        updatePlayButtonVisibility()

        // With exactly one singer the audio is opened directly; with more, the panel is toggled.
        // Nothing happens while the audio button is hidden.
        if (showSingersList) {
            if (llAudio.visibility == View.VISIBLE) {
                if (singerModels.size == 1)
                    callAudioListAPI(0)
                else
                    setLLSingersVisibility(!(llSingers.visibility == View.VISIBLE))
            }
        }
    }

    /**
     * When no singers are stored, both stamps are blanked on the stored row and on the in-memory
     * model and saved, so the button hides and later taps do not refetch. Returns true only then;
     * if a lookup throws, for example when getHamdONaatBySrNo returns an empty list, it returns
     * false.
     */
    private fun hidePlayButtonIfHasNoSingers(): Boolean {
        try {
            if (DBManager.getNaatKhuwans(hamdNaatModel!!.srNo).isEmpty()) {
                val naatModel = DBManager.getHamdONaatBySrNo(hamdNaatModel!!.srNo, "IS_HAMD_O_NAAT")[0]
                naatModel.hamdONaatKhuwanListUpdatedAt = ""
                naatModel.appDataHamdONaatKhuwanListUpdatedAt = ""

                hamdNaatModel!!.hamdONaatKhuwanListUpdatedAt = ""
                hamdNaatModel!!.appDataHamdONaatKhuwanListUpdatedAt = ""

                DBManager.updateHamdoNaat(naatModel)
                setllAudioVisibility()
                return true
            }
            return false
        } catch (e: Exception) {

        }
        return false
    }

    private fun callAudioListAPI(position: Int) {
        // The same stamp scheme applies per singer: audioDataUpdatedAt differing from updated_at
        // triggers a sync, otherwise local rows are used directly.
        if (singerModels[position].audioDataUpdatedAt != singerModels[position].updated_at) {
            showProgressDialog()
            ApiController.getHamdoNaatKhuwanAudioList(this, hamdNaatModel!!, singerModels[position]) { responseList ->
                if (responseList != null) {
                    val remoteAudioList = ArrayList<AudioModel>()
                    for (model in responseList) {
                        // One audio_url may hold several comma-separated URLs; "a.mp3,,b.mp3"
                        // splits into three pieces and the empty one is skipped.
                        for (audioURL in model.audio_url.split(",")) {
                            if (audioURL.replace(" ", "").isEmpty()) continue
                            val remoteAudioModel = AudioModel()
                            remoteAudioModel.audio_url = audioURL
                            remoteAudioList.add(remoteAudioModel)
                        }
                    }
                    // Local audios whose URL is absent from the remote list have their file
                    // deleted through FileUtils and their row removed.
                    val localAudioList = DBManager.getHamdONaatKhuwanAudios(singerModels[position], hamdNaatModel!!)
                    val removeList = ArrayList<AudioModel>()
                    for (localAudio in localAudioList) {
                        val list = ArrayList<AudioModel>()
                        for (remoteAudioModel in remoteAudioList) {
                            if (remoteAudioModel.audio_url == localAudio.audio_url)
                                list.add(remoteAudioModel)
                        }
                        if (list.isEmpty()) {
                            removeList.add(localAudio)
                        }
                    }
                    for (audio in removeList) {
                        FileUtils.deleteFile(this, audio.audio_url)
                        DBManager.deleteHamdONaatKhuwanAudio(audio)
                    }
                    // A remote entry is inserted only when no local row has the same singer ID,
                    // srNo and URL, so existing rows and their files stay as they are.
                    for (newAudio in remoteAudioList) {
                        newAudio.hamdONaatKhuwanID = singerModels[position].hamdONaatKhuwanID
                        newAudio.hamdONaatSrNo = hamdNaatModel!!.srNo
                        var insertData = true
                        for (audio in localAudioList) {
                            if (newAudio.hamdONaatKhuwanID == audio.hamdONaatKhuwanID
                                    && newAudio.hamdONaatSrNo == audio.hamdONaatSrNo
                                    && newAudio.audio_url == audio.audio_url) {
                                insertData = false
                                break
                            }
                        }
                        if (insertData) {
                            DBManager.insertHamdONaatKhuwanAudio(newAudio)
                        }
                    }
                    // The stamp is copied only after a successful sync, so a null response leaves
                    // the singer to be synced on the next tap; both branches then play from local
                    // rows.
                    singerModels[position].audioDataUpdatedAt = singerModels[position].updated_at
                    DBManager.updateNaatKhuwans(singerModels[position], hamdNaatModel!!.srNo)
                    setPlayerFromLocal(position)
                } else {
                    setPlayerFromLocal(position)
                }
                // Runs after setPlayerFromLocal in both branches, once the response has been
                // handled.
                hideProgressDialog()
            }
        } else {
            setPlayerFromLocal(position)
        }
    }

    private fun setPlayerFromLocal(position: Int) {
        val localAudioList = DBManager.getHamdONaatKhuwanAudios(singerModels[position], hamdNaatModel!!)
        setPlayer(position, localAudioList)
    }

    private fun setPlayer(position: Int, localAudioList: ArrayList<AudioModel>) {
        // With no audio for this singer, a running player is closed by clicking its close control.
        if (localAudioList.isEmpty()) {
            if (isPlayerServiceRunning()) {
                llClosePlayer.performClick()
            }
        } else {
            ivPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play))
            setLLSingersVisibility(false)
            setPlayerTitle(hamdNaatModel!!.title, singerModels[position].Name, "\u067e\u06cc\u0646\u0688\u0646\u06af")
            // A new PlayerModel replaces the previous one on every selection and carries srNo,
            // title and singer name.
            playerModel = PlayerModel()
            playerModel.srNo = hamdNaatModel!!.srNo
            playerModel.title = hamdNaatModel!!.title
            playerModel.singer = singerModels[position].Name
            // If the callback reports a download available, the panel is hidden again.
            downloadAudios(localAudioList) { hasDownloadAvailable ->
                if (hasDownloadAvailable) {
                    setLLSingersVisibility(false)
                }
            }
        }
    }

    /**
     * Only singers not already stored are inserted; none are removed here. setSingersList runs
     * even when the response is null, using whatever the database holds.
     */
    private fun callNaatKhuwanAPI(showSingersList: Boolean) {
        showProgressDialog()
        ApiController.getHamdoNaatKhuwanList(this, hamdNaatModel!!) { response ->
            if (response != null) {
                for (model in response) {
                    if (!DBManager.isHamdONaatKhuwanExists(model, hamdNaatModel!!)) {
                        DBManager.insertHamdONaatKhuwan(model, hamdNaatModel!!)
                    }
                }
                hamdNaatModel!!.appDataHamdONaatKhuwanListUpdatedAt = hamdNaatModel!!.hamdONaatKhuwanListUpdatedAt
                DBManager.updateHamdONaatKhuwanListUpdatedAt(hamdNaatModel!!)
            }
            hideProgressDialog()
            setSingersList(showSingersList)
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


    override fun onClickShareButton() {
        // The date is taken in UTC as yyyy-MM-dd; when it differs from the stored date, the list
        // of shared kalams is cleared in memory so the check below treats the day as fresh.
        var date = AppUtils.getCurrentDate("yyyy-MM-dd", AppConstants.UTC)
        val shareCountModel = PreferenceHelper.getShareKalamCount(this)
        if (date != shareCountModel.date)
            shareCountModel.hamdNaatModels = ArrayList()
        // Blocked only when today's list has reached SHARE_MAX_COUNT and this kalam is not already
        // in it. With a limit of 3 and three kalams shared today, a fourth is refused, but any of
        // those three can be shared again.
        if (date == shareCountModel.date && shareCountModel.hamdNaatModels.size >= AppConstants.SHARE_MAX_COUNT && !hamdNaatModelExists(shareCountModel)) {
            MessageDialog(this) {
                // OK Click
            }.apply {
                setDialogMessage(this@DescriptionActivityOLD.getString(R.string.share_kalam_limit_msg))
                show(supportFragmentManager, "TAG_")
            }
        } else {
            AppUtils.shareTextIntentWithBradCast(this@DescriptionActivityOLD, hamdNaatModel)
        }
    }

    /**
     * Applies the same daily limit as sharing; on success it copies the lines plus appended text,
     * records the kalam through PreferenceHelper.updateCount and logs a SELECT_ITEM analytics
     * event.
     */
    fun onCopyShareButton() {
        var date = AppUtils.getCurrentDate("yyyy-MM-dd", AppConstants.UTC)
        val shareCountModel = PreferenceHelper.getShareKalamCount(this)
        if (date != shareCountModel.date)
            shareCountModel.hamdNaatModels = ArrayList()
        if (date == shareCountModel.date && shareCountModel.hamdNaatModels.size >= AppConstants.SHARE_MAX_COUNT && !hamdNaatModelExists(shareCountModel)) {
            MessageDialog(this) {
                // OK Click
            }.apply {
                setDialogMessage(this@DescriptionActivityOLD.getString(R.string.share_kalam_limit_msg))
                show(supportFragmentManager, "TAG_")
            }
        } else {
            val lines = AppUtils.getLines(hamdNaatModel)
            val description = "$lines ${AppUtils.getConcatenateText(this@DescriptionActivityOLD)}"
            AppUtils.copyTextToClipBoard(this@DescriptionActivityOLD, description, true, getString(R.string.copied))
            hamdNaatModel?.let {
                PreferenceHelper.updateCount(this, hamdNaatModel!!)
            }

            mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
                param("copyFUllHamdoNaat", lines)
            }
        }
    }

    /**
     * A shared entry matches only when srNo, poetsName and title all agree; returns false when no
     * model is loaded.
     */
    private fun hamdNaatModelExists(shareKalamCountModel: ShareKalamCountModel): Boolean {
        hamdNaatModel?.let {
            for (shared in shareKalamCountModel.hamdNaatModels) {
                if (shared.srNo == it.srNo && shared.poetsName == it.poetsName && shared.title == it.title) {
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
        llTextDecrease = findViewById(R.id.llTextDecrease)
        llTextIncrease = findViewById(R.id.llTextIncrease)
        llCopy = findViewById(R.id.llCopy)
        llShare = findViewById(R.id.llShare)
        llAudio = findViewById(R.id.llAudio)
        llInactiveBG = findViewById(R.id.llInactiveBG)
        llSingers = findViewById(R.id.llSingers)
        // Sets the size buttons' enabled state from the font increment already stored.
        updateButtonEnables(ivDecrease, ivIncrease)
    }

    private fun getIntentData() {
        // The DB row for the same srNo replaces the intent copy so the stamps are current. If that
        // lookup fails the intent copy remains, and if there was no extra the model stays null and
        // initControls skips setup.
        hamdNaatModel = intent.getParcelableExtra("NAAT_MODEL")
        try {
            hamdNaatModel = DBManager.getHamdONaatBySrNo(hamdNaatModel!!.srNo, "IS_HAMD_O_NAAT")[0]
        } catch (e: Exception) {

        }
    }

    private fun setNaatLines() {
        // Blank spacing becomes "2"; the catch sets the same default if reading spacing throws.
        var lines = ArrayList(hamdNaatModel!!.lines.split("\n"))
        var noOfLines = 2
        try {
            if (hamdNaatModel!!.spacing.replace(" ", "").isEmpty())
                hamdNaatModel!!.spacing = "2"
        } catch (e: Exception) {
            hamdNaatModel!!.spacing = "2"
        }

        try {
            // Spacing is capped at the line count, and zero, negative or non-numeric values keep
            // 2. With 5 lines, spacing "3" gives 3 and spacing "9" gives 5.
            if (hamdNaatModel!!.spacing.toInt() > lines.size)
                noOfLines = lines.size
            else if (hamdNaatModel!!.spacing.toInt() > 0)
                noOfLines = hamdNaatModel!!.spacing.toInt()
        } catch (e: Exception) {
        }
        // The empty entry at 0 makes the text lines 1-based, so the loop below can close a block
        // on index % noOfLines == 0. It is added even when the spacing does not parse, and the
        // default of 2 then applies.
        lines.add(0, "")
        var tempList = ArrayList<String>()

        // Join every noOfLines lines into one block; the last block takes whatever is left
        for (index in 1 until lines.size) {
            tempList.add(lines[index])
            // With 5 lines and noOfLines 2, indices 1 to 5 close blocks at 2 and 4, and index 5
            // takes the last-line branch, giving blocks (1,2), (3,4) and (5).
            if (index % noOfLines == 0 && index >= (noOfLines - 1)) {
                var data = ""
                for (innerIndex in 0 until tempList.size) {
                    data += tempList[innerIndex]
                    if (innerIndex < (tempList.size - 1))
                        data += "\n"
                }
                naatLines.add(LineModel(line = data, isSelected = false))
                tempList = ArrayList()
            } else if (index >= lines.size - 1) {
                var data = ""
                for (innerIndex in 0 until tempList.size) {
                    data += tempList[innerIndex]
                    if (innerIndex < (tempList.size - 1))
                        data += "\n"
                }
                naatLines.add(LineModel(line = data, isSelected = false))
                tempList = ArrayList()
            }
        }

        setAdapter()
    }

    private fun setAdapter() {
        // The item click lambda is empty, so tapping a block does nothing here.
        adapter = DescriptionAdapter(this, naatLines, {

        })
        recyclerView.adapter = adapter

    }

    override fun attachListens() {
        llTextDecrease.setOnClickListener {
            // Each tap moves the stored font increment by 2; the adapter is redrawn so the rows
            // pick up the new size.
            PreferenceHelper.setFontInc(PreferenceHelper.getFontInc(this) - 2, this)
            adapter?.notifyDataSetChanged()
            updateButtonEnables(ivDecrease, ivIncrease)
        }
        llTextIncrease.setOnClickListener {
            PreferenceHelper.setFontInc(PreferenceHelper.getFontInc(this) + 2, this)
            adapter?.notifyDataSetChanged()
            updateButtonEnables(ivDecrease, ivIncrease)
        }
        llCopy.setOnClickListener {
            onCopyShareButton()
        }
        llAudio.setOnClickListener {
            setSingers(true)
        }
        llShare.setOnClickListener {
            onClickShareButton()
        }
        // Tapping the dimmed background closes the panel with the base animateDuration.
        llInactiveBG.setOnClickListener {
            if (llSingers.visibility == View.VISIBLE)
                setLLSingersVisibility(false, animateDuration)
        }
    }

    /**
     * isVisible == true shows the panel, and false hides it. Background interaction is disabled
     * while the panel is shown.
     */
    private fun setLLSingersVisibility(isVisible: Boolean, duration: Long = 600) {
        disableEnableBackground(!isVisible)
        if (isVisible) {
            llSingers.visibility = View.VISIBLE
            // The panel slides back to translationY 0 and fades in over the given duration, while
            // the background always fades in over 600 ms.
            llSingers.animate().translationY(0f).alpha(1f)
                    .setDuration(duration)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            llSingers.visibility = View.VISIBLE
                        }
                    })
            llInactiveBG.visibility = View.VISIBLE
            llInactiveBG.alpha = 0f
            llInactiveBG.animate().alpha(1f)
                    .setDuration(600)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                        }
                    })
        } else {
            // The panel slides down by its own height and fades out. Both views become GONE only
            // when the slide ends, so the background keeps catching taps until then.
            llSingers.animate().translationY(llSingers.height.toFloat()).alpha(0f)
                    .setDuration(duration)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            llSingers.visibility = View.GONE
                            llInactiveBG.visibility = View.GONE
                        }
                    })
            llInactiveBG.animate().alpha(0f)
                    .setDuration(700)
                    .setListener(null)
        }
    }

    fun disableEnableBackground(enableBG: Boolean) {
        // The adapter is set only when a model was loaded; without one, only scrolling changes.
        adapter?.setEnabled(enableBG)
        nestedSV.setScrollingEnabled(enableBG)
    }

    override fun onBackPressed() {
        // Back closes an open singers panel first and leaves the screen only when it is already
        // hidden.
        if (llSingers.visibility == View.VISIBLE) {
            setLLSingersVisibility(false)
        } else
            super.onBackPressed()
    }

    override fun isShowPlayer(): Boolean {
        return true
    }

    /**
     * The layout supplies every id looked up in initViews.
     */
    override fun getResourceID(): Int {
        return R.layout.activity_description
    }

    override fun showAdmobBanner(): Boolean {
        return true
    }
}
