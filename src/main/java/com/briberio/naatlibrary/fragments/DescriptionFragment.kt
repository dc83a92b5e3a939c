/*
 * Shows one hamd or naat: its lyrics split into stanzas, poet and book links, font size buttons, a
 * bookmark toggle, copy and share with a daily limit, and a way to play recorded audio.
 * initControls reloads the item from DBManager by srNo. It then either fetches the lines from a
 * URL, saving them back, or splits the stored text into LineModel stanzas for DescriptionAdapter.
 * The audio path runs continueAudio, then setSingers, then setSingersList, then callAudioListAPI,
 * then setPlayer. Timestamp pairs decide whether the singer and audio lists are downloaded again
 * through ApiController or read from the database. hamdNaatModel, singerModels and the
 * handler/runnable pair are shared across these steps, and the handler/runnable pair is cancelled
 * in onStop.
 */
package com.briberio.naatlibrary.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.activities.DescriptionFragmentListener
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
import com.briberio.naatlibrary.services.NaatRepositoryAPI
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.FileUtils
import com.briberio.naatlibrary.utils.PopUpUtils
import com.briberio.naatlibrary.utils.PreferenceHelper
import com.briberio.naatlibrary.view.LockableNestedScrollView

// The defaults give the no-argument constructor the framework uses to re-create the fragment.
class DescriptionFragment(var hamdNaatModel: HamdNaatModel = HamdNaatModel(), val destroyUnit: (Boolean) -> Unit = {}) : BaseFragment() {
    // Stanzas shown by DescriptionAdapter; setNaatLines empties and refills this list on every
    // render.
    var naatLines = ArrayList<LineModel>()
    // Null until setAdapter runs, so updateFontSize and disableEnableBackground check it before
    // use.
    var adapter: DescriptionAdapter? = null
    // callAudioListAPI and setPlayerFromLocal index this list by the position SingersAdapter
    // reports, so it must be the same list given to that adapter.
    var singerModels = ArrayList<HamdoNaatKhuwanModel>()
    lateinit var llInactiveBG: LinearLayout
    lateinit var nestedSV: LockableNestedScrollView
    lateinit var recyclerView: RecyclerView
    lateinit var rvSingers: RecyclerView
    lateinit var llSingers: LinearLayout
    lateinit var llEmptyView: LinearLayout
    lateinit var llNaatDetails: LinearLayout
    lateinit var llPoet: LinearLayout
    lateinit var llBook: LinearLayout
    lateinit var tvPoetName: TextView
    lateinit var tvBookName: TextView
    lateinit var llTextDecrease: LinearLayout
    lateinit var ivDecrease: ImageView
    lateinit var llTextIncrease: LinearLayout
    lateinit var ivIncrease: AppCompatImageView
    lateinit var llMakeFavorite: LinearLayout
    lateinit var ivFavorite: AppCompatImageView
    lateinit var llCopy: LinearLayout
    lateinit var llShare: LinearLayout
    lateinit var llAudio: LinearLayout
    // Holds the pending delayed post from continueAudio, so that a repeat tap and onStop can
    // remove it.
    var handler: Handler? = null
    var runnable: Runnable? = null
    lateinit var singersAdapter: SingersAdapter

    override fun getResourceLayoutId(): Int {
        return R.layout.fragment_description
    }

    // initViews must run first because every lateinit view below is bound there. Each opening also
    // adds 1 to the stored opened count.
    override fun initControls(view: View, savedInstanceState: Bundle?) {
        PreferenceHelper.setKalamOpenedCount(PreferenceHelper.getKalamOpenedCount(mActivity) + 1, mActivity)
        initViews(view)
        // Replaces the passed model with the current database row, so lines, bookmark and singer
        // timestamps are fresh. If the lookup throws, or returns an empty list so that [0] throws,
        // the exception is swallowed and the passed model stays.
        try {
            val hamdONaatTemp = DBManager.getHamdONaatBySrNo(hamdNaatModel.srNo, "IS_HAMD_O_NAAT")
            hamdNaatModel = hamdONaatTemp[0]
        } catch (e: Exception) {

        }
        if (hamdNaatModel != null) {
            // The lines field holds either lyrics text or a URL. A URL is fetched, and the text is
            // stored in its place, so a later open goes straight to setNaatLines.
            if (AppUtils.isValidUrl(hamdNaatModel.lines)) {
                fetchNaatLines()
            } else {
                setNaatLines()
            }
            setNaatMetaData()
            showBackButton()
            setllAudioVisibility()
            // The analytics event name is the class name joined to the item title with an
            // underscore.
            AppUtils.logEventToAnalytics(mActivity, this::class.java.simpleName + "_" +
                    hamdNaatModel.title, getString(R.string.click))
        }

    }

    // On success the fetched text replaces the URL in the model and is written with
    // DBManager.updateLines before rendering. On failure only the dialog is hidden and no stanzas
    // are built.
    private fun fetchNaatLines() {
            showProgressDialog()
            NaatRepositoryAPI.getNaatLinesFromUrlById(hamdNaatModel.srNo,
                onSuccess = { lines ->
                    AppUtils.debugPrintln("Hamdonaat onSuccess : $lines")
                    hideProgressDialog()
                    hamdNaatModel.lines = lines
                    DBManager.updateLines(hamdNaatModel)
                    setNaatLines()
                },
                onFailure = { throwable ->
                    hideProgressDialog()
                    AppUtils.debugPrintln("Hamdonaat onFailure : " + throwable.message)
                })


    }

    private fun initViews(view: View) {
        nestedSV = view.findViewById(R.id.nestedSV)
        recyclerView = view.findViewById(R.id.recyclerView)
        rvSingers = view.findViewById(R.id.rvSingers)
        ivDecrease = view.findViewById(R.id.ivDecrease)
        ivIncrease = view.findViewById(R.id.ivIncrease)
        ivFavorite = view.findViewById(R.id.ivFavorite)
        llEmptyView = view.findViewById(R.id.llEmptyView)
        llTextDecrease = view.findViewById(R.id.llTextDecrease)
        llTextIncrease = view.findViewById(R.id.llTextIncrease)
        llCopy = view.findViewById(R.id.llCopy)
        llShare = view.findViewById(R.id.llShare)
        llMakeFavorite = view.findViewById(R.id.llMakeFavorite)
        llAudio = view.findViewById(R.id.llAudio)
        llInactiveBG = view.findViewById(R.id.llInactiveBG)
        llSingers = view.findViewById(R.id.llSingers)
        llNaatDetails = view.findViewById(R.id.llNaatDetails)
        llPoet = view.findViewById(R.id.llPoet)
        llBook = view.findViewById(R.id.llBook)
        tvPoetName = view.findViewById(R.id.tvPoetName)
        tvBookName = view.findViewById(R.id.tvBookName)
        // updateFontSize calls this again after every change, so both buttons follow the stored
        // font increment.
        mActivity.updateButtonEnables(ivDecrease, ivIncrease)
    }

    override fun attachListens() {
        // Each tap moves the stored increment by 2, for example from 4 to 2. No bound is applied
        // here; the value is passed straight on.
        llTextDecrease.setOnClickListener {
            updateFontSize(PreferenceHelper.getFontInc(mActivity) - 2)
        }
        llTextIncrease.setOnClickListener {
            updateFontSize(PreferenceHelper.getFontInc(mActivity) + 2)
        }
        llCopy.setOnClickListener {
            onCopyShareButton()
        }
        llAudio.setOnClickListener {
            // Audio needs notification permission first; if the request is denied, the tap does
            // nothing.
            if (mActivity.isNotificationPermissionGranted()) {
                continueAudio()
            } else {
                mActivity.requestNotificationPermission { granted ->
                    if (granted) {
                        continueAudio()
                    }
                }
            }

        }
        llShare.setOnClickListener {
            onClickShareButton()
        }
        // Tapping the dimmed overlay closes the singer panel, but only while it is shown.
        llInactiveBG.setOnClickListener {
            if (llSingers.visibility == View.VISIBLE) {
                setLLSingersVisibility(false, mActivity.animateDuration)
            }
        }
        // Bookmark state is read from a fresh database row, not from hamdNaatModel. isBookmark "0"
        // means not bookmarked; any other value is the UTC time of bookmarking in
        // yyyy-MM-dd_HH:mm:ss. The row is written back, then setFavoriteView reads the database
        // again for the icon.
        llMakeFavorite.setOnClickListener {

            val hamdONaatTemp = DBManager.getHamdONaatBySrNo(hamdNaatModel.srNo, "IS_HAMD_O_NAAT")
            val hamdNaatModelTemp = hamdONaatTemp[0]
            var isAddLog = false
            if (hamdNaatModelTemp.isBookmark == "0") {
                isAddLog = true
                hamdNaatModelTemp.isBookmark = AppUtils.getCurrentDate("yyyy-MM-dd_HH:mm:ss", AppConstants.UTC)
                Toast.makeText(mActivity, getString(R.string.added_to_bookmark), Toast.LENGTH_SHORT).show()
            } else {
                hamdNaatModelTemp.isBookmark = "0"
                Toast.makeText(mActivity, getString(R.string.removed_from_bookmark), Toast.LENGTH_SHORT).show()
            }
            DBManager.updateHamdoNaat(hamdNaatModelTemp)

            if (isAddLog && DBManager.getBookmarkedHamdONaat().size > 1) {
                if (DBManager.getBookmarkedHamdONaat().size % AppConstants.FAVORITE_AD_REMINDER == 0) {

                }
            }
            setFavoriteView()
        }

        // Lets the activity send its own share action here, so sharing always uses this fragment's
        // current hamdNaatModel and daily limit.
        mActivity.setDescriptionFragmentListener(object : DescriptionFragmentListener {
            override fun onClickShareButton() {
                this@DescriptionFragment.onClickShareButton()
            }
        })

        // Opens TitlesFragment with the "POET" key and this item's poet name.
        llPoet.setOnClickListener {
            val titlesFragment = TitlesFragment(
                "POET",
                hamdNaatModel.poetsName
            )
            replaceFragment(
                titlesFragment,
                true,
                false
            )
        }

        // The book list also receives a book model built from this item by
        // AppUtils.naatBookFromHamdONaat.
        llBook.setOnClickListener {

            val titlesFragment = TitlesFragment(
                "NAAT_BOOK",
                hamdNaatModel.bookName, AppUtils.naatBookFromHamdONaat(hamdNaatModel)
            )
            replaceFragment(
                titlesFragment,
                true,
                false
            )

        }

    }

    // Cancels any post still pending, so repeated taps leave only one scheduled. The work runs 500
    // ms later on the main looper because it touches views. With the player open the total wait is
    // 1000 ms: 500 ms, then a close, then 500 ms more.
    fun continueAudio() {
        if (handler != null && runnable != null) {
            try {
                handler!!.removeCallbacks(runnable!!)
            } catch (e: Exception) {

            }
        }
        handler = Handler(Looper.getMainLooper())
        runnable = object : Runnable {
            override fun run() {
                // If the player is visible it is closed first, and the singer list opens 500 ms
                // later. That post is kept in runnable too, so onStop cancels it as well.
                if (mActivity.mvcPlayer.visibility == View.VISIBLE) {
                    mActivity.llClosePlayer.performClick()
                    runnable = Runnable {
                        setSingers(true)
                    }
                    handler!!.postDelayed(runnable!!, 500)
                } else {
                    setSingers(true)
                }

                // Clears any other queued copy of this outer runnable; the copy now running has
                // already left the queue.
                handler!!.removeCallbacks(this)
            }
        }
        handler!!.postDelayed(runnable!!, 500)


    }

    // Saves the increment, rebinds every stanza row, then sizes the poet and book names as the
    // base font_18 dimension plus the increment in pixels. For example, where 1 sp equals 2 px, an
    // increment of 4 adds 8 px. A negative increment shrinks them below the base size.
    private fun updateFontSize(fontInc: Int) {
        PreferenceHelper.setFontInc(fontInc, mActivity)
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
        mActivity.updateButtonEnables(ivDecrease, ivIncrease)

        val fontIncPx  = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            fontInc.toFloat(),
            mActivity.resources.displayMetrics
        )
        val newSize = fontIncPx + mActivity.resources.getDimension(R.dimen.font_18)
        tvPoetName.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            newSize
        )

        tvBookName.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            newSize
        )
    }

    // The button shows only while the content's singer-list timestamp is non-empty;
    // hidePlayButtonIfHasNoSingers clears that timestamp to hide it for good.
    private fun setllAudioVisibility() {
        if (hamdNaatModel.hamdONaatKhuwanListUpdatedAt.isNullOrEmpty()) {
            llAudio.visibility = View.GONE
        } else {
            llAudio.visibility = View.VISIBLE
        }
    }

    // hamdONaatKhuwanListUpdatedAt is the content's stamp, and appDataHamdONaatKhuwanListUpdatedAt
    // is the stamp last synced locally. If they differ, the singer list is downloaded, and
    // setSingersList runs after the download; if they are equal, the stored list is used directly.
    private fun setSingers(showSingersList: Boolean) {
        if (hamdNaatModel.appDataHamdONaatKhuwanListUpdatedAt != hamdNaatModel.hamdONaatKhuwanListUpdatedAt) {
            callNaatKhuwanAPI(showSingersList)
        } else {
            setSingersList(showSingersList)
        }

    }

    // A tap on a singer row sends its position to callAudioListAPI. With showSingersList true and
    // the button visible, a single singer plays at once; with two or more, the panel is toggled.
    private fun setSingersList(showSingersList: Boolean) {
        // Stops here when there are no stored singers, leaving the adapter and panel untouched.
        if (hidePlayButtonIfHasNoSingers()) return
        singerModels = DBManager.getNaatKhuwans(hamdNaatModel.srNo)
        singersAdapter = SingersAdapter(
            mActivity,
            singerModels
        ) { position ->
            callAudioListAPI(position)
        }
        rvSingers.adapter = singersAdapter
        updatePlayButtonVisibility()
        if (showSingersList) {
            if (llAudio.visibility == View.VISIBLE) {
                if (singerModels.size == 1) {
                    callAudioListAPI(0)
                } else {
                    setLLSingersVisibility(!(llSingers.visibility == View.VISIBLE))
                }
            }
        }
    }

    // Returns true when no singers are stored. If the stamps still differ, as after a failed
    // download, nothing is changed, so the next tap retries. If they match and the list is still
    // empty, both stamps are cleared in the database and in memory, and the audio button is
    // hidden. Any exception returns false.
    private fun hidePlayButtonIfHasNoSingers(): Boolean {
        try {
            val hamdONaatKhuwans = DBManager.getNaatKhuwans(hamdNaatModel.srNo)
            if (hamdONaatKhuwans.isEmpty() && (hamdNaatModel.appDataHamdONaatKhuwanListUpdatedAt != hamdNaatModel.hamdONaatKhuwanListUpdatedAt)) {
                return true
            }

            if (hamdONaatKhuwans.isEmpty()) {
                val hamdONaatTemp = DBManager.getHamdONaatBySrNo(hamdNaatModel.srNo, "IS_HAMD_O_NAAT")
                val hamdNaatModelTemp = hamdONaatTemp[0]
                hamdNaatModelTemp.hamdONaatKhuwanListUpdatedAt = ""
                hamdNaatModelTemp.appDataHamdONaatKhuwanListUpdatedAt = ""
                hamdNaatModel.hamdONaatKhuwanListUpdatedAt = ""
                hamdNaatModel.appDataHamdONaatKhuwanListUpdatedAt = ""
                DBManager.updateHamdoNaat(hamdNaatModelTemp)
                setllAudioVisibility()
                return true
            }
            return false
        } catch (e: Exception) {

        }
        return false
    }

    // Each singer has its own pair: audioDataUpdatedAt is the last synced value and updated_at is
    // the server's. Equal values skip the network and play what is stored.
    private fun callAudioListAPI(i: Int) {
        if (singerModels[i].audioDataUpdatedAt != singerModels[i].updated_at) {
            showProgressDialog()
            ApiController.getHamdoNaatKhuwanAudioList(mActivity, hamdNaatModel, singerModels[i]
            ) { audioModels ->
                try {
                    if (audioModels != null) {
                        val serverAudios: ArrayList<AudioModel> = ArrayList<AudioModel>()
                        for (audioModel: AudioModel in audioModels) {
                            // One server entry may hold several comma-separated URLs.
                            // "a.mp3,,b.mp3" gives two AudioModels, and the empty piece is
                            // skipped. Pieces are not trimmed.
                            for (url: String in audioModel.audio_url.split(",")) {
                                if (url.replace(" ", "").isEmpty()) {
                                    continue
                                }
                                serverAudios.add(AudioModel().apply {
                                    audio_url = url
                                })
                            }
                        }
                        // A stored row is stale when its URL matches no server URL; its downloaded
                        // file and its row are both deleted.
                        val localAudios: ArrayList<AudioModel> =
                            DBManager.getHamdONaatKhuwanAudios(singerModels[i], hamdNaatModel)
                        val staleLocalAudios: ArrayList<AudioModel> = ArrayList()
                        for (audioModel: AudioModel in localAudios) {
                            if (serverAudios.filter { it.audio_url == audioModel.audio_url }.isEmpty()) {
                                staleLocalAudios.add(audioModel)
                            }
                        }
                        for (audioModel: AudioModel in staleLocalAudios) {
                            FileUtils.deleteFile(mActivity, audioModel.audio_url)
                            DBManager.deleteHamdONaatKhuwanAudio(audioModel)
                        }
                        // Server entries are tagged with this singer and srNo. One is inserted
                        // only when no stored row has the same singer, srNo and URL, so a repeat
                        // sync adds no duplicates.
                        for (audioModel: AudioModel in serverAudios) {
                            audioModel.hamdONaatKhuwanID = singerModels[i].hamdONaatKhuwanID
                            audioModel.hamdONaatSrNo = hamdNaatModel.srNo
                            val alreadyStored = localAudios.any {
                                it.hamdONaatKhuwanID == audioModel.hamdONaatKhuwanID && it.hamdONaatSrNo == audioModel.hamdONaatSrNo && it.audio_url == audioModel.audio_url
                            }
                            if (!alreadyStored) {
                                DBManager.insertHamdONaatKhuwanAudio(audioModel)
                            }
                        }
                        // The stamp is copied only after a full sync, so the next tap plays
                        // locally without a request. On a null response the stamp is left as it
                        // was, and the next tap retries.
                        singerModels[i].audioDataUpdatedAt = singerModels[i].updated_at
                        DBManager.updateNaatKhuwans(singerModels[i], hamdNaatModel.srNo)
                        setPlayerFromLocal(i)

                    } else {
                        PopUpUtils.showMessagePopupWindow(
                            mActivity,
                            getString(R.string.app_name),
                            getString(R.string.download_failed_message), llAudio
                        )
                        setPlayerFromLocal(i)
                    }
                    // If anything above throws, the catch hides the dialog instead.
                    hideProgressDialog()
                } catch (e: Exception) {
                    hideProgressDialog()
                }
            }

        } else {
            setPlayerFromLocal(i)
        }

    }

    // Always reads the audio list back from the database, so the player gets the rows the sync
    // just wrote.
    private fun setPlayerFromLocal(i: Int) {
        val localAudios: ArrayList<AudioModel> = DBManager.getHamdONaatKhuwanAudios(singerModels[i], hamdNaatModel)
        setPlayer(i, localAudios)
        AppUtils.logEventToAnalytics(
            mActivity, this::class.java.simpleName + "_Playing_" +
                    hamdNaatModel.title + "_" + singerModels[i].Name, getString(R.string.click)
        )
    }

    // With no audio, a running player is closed by simulating its close tap, and nothing else
    // happens.
    private fun setPlayer(i: Int, localAudios: ArrayList<AudioModel>) {
        if (localAudios.isEmpty()) {
            if (mActivity.isPlayerServiceRunning()) mActivity.llClosePlayer.performClick()
            return
        }
        mActivity.ivPausePlay.setImageDrawable(
            ContextCompat.getDrawable(
                mActivity,
                R.drawable.play
            )
        )

        setLLSingersVisibility(false)
        // The third argument is a fixed status text shown until the audio is ready.
        mActivity.setPlayerTitle(
            hamdNaatModel.title,
            singerModels[i].Name,
            "پینڈنگ"
        )
        // A new PlayerModel describing this item replaces the activity's previous one before the
        // download starts.
        mActivity.playerModel = PlayerModel()
        mActivity.playerModel.srNo = hamdNaatModel.srNo
        mActivity.playerModel.title = hamdNaatModel.title
        mActivity.playerModel.singer = singerModels[i].Name
        mActivity.playerModel.poet = hamdNaatModel.poetsName
        // The panel is hidden again when the activity reports a true status.
        mActivity.downloadAudios(localAudios) { status ->
            if (status) {
                setLLSingersVisibility(false)
            }
        }

    }

    // Inserts only the singers not already stored; rows that already exist are not updated. On
    // success the local stamp is set to the content stamp and saved. On a null response a failure
    // popup shows and the stamps still differ. Either way setSingersList runs next, unless an
    // exception occurs, which only hides the dialog.
    private fun callNaatKhuwanAPI(showSingersList: Boolean) {
        showProgressDialog()
        ApiController.getHamdoNaatKhuwanList(mActivity, hamdNaatModel
        ) { naatKhuwanModelsTemp ->
            try {
                if (naatKhuwanModelsTemp != null) {
                    for (naatKhuwanModel: HamdoNaatKhuwanModel in naatKhuwanModelsTemp) {
                        if (!DBManager.isHamdONaatKhuwanExists(naatKhuwanModel, hamdNaatModel)) {
                            DBManager.insertHamdONaatKhuwan(naatKhuwanModel, hamdNaatModel)
                        }
                    }
                    hamdNaatModel.appDataHamdONaatKhuwanListUpdatedAt = hamdNaatModel.hamdONaatKhuwanListUpdatedAt
                    DBManager.updateHamdONaatKhuwanListUpdatedAt(hamdNaatModel)
                } else {

                    PopUpUtils.showMessagePopupWindow(
                        mActivity,
                        getString(R.string.app_name),
                        getString(R.string.download_failed_message), llAudio
                    )
                }
                hideProgressDialog()
                setSingersList(showSingersList)
            } catch (e: Exception) {
                hideProgressDialog()
            }

        }

    }

    // Only ever makes the button visible; hiding is done by setllAudioVisibility.
    private fun updatePlayButtonVisibility() {
        if (singerModels.size > 0
        ) {
            llAudio.visibility = View.VISIBLE

        }

    }

    // The stored record holds a UTC yyyy-MM-dd date and the items shared that day. If its date is
    // not today, the item list is emptied in this local copy only. Sharing is blocked only when
    // the date is today, the count has reached SHARE_MAX_COUNT, and this item is not already
    // listed. For example, with a maximum of 3 and A, B and C listed today, D is blocked but A is
    // allowed.
    fun onClickShareButton() {
        val format: String = "yyyy-MM-dd"
        val dateString: String = AppUtils.getCurrentDate(format, AppConstants.UTC)
        val shareKalamCountModel: ShareKalamCountModel = PreferenceHelper.getShareKalamCount(mActivity)
        var shareCount = shareKalamCountModel.hamdNaatModels.size
        if (!dateString.equals(shareKalamCountModel.date)) {
            shareKalamCountModel.hamdNaatModels = ArrayList<HamdNaatModel>()
            shareCount = 0
        }
        if (dateString.equals(shareKalamCountModel.date) &&
            shareKalamCountModel.hamdNaatModels.size >= AppConstants.SHARE_MAX_COUNT
            && !hamdNaatModelExists(shareKalamCountModel)
        ) {
            // The dialog's callback is empty; the dialog only shows the limit message.
            val messageDialog = MessageDialog(mActivity) {

            }
            messageDialog.setDialogMessage(getString(R.string.share_kalam_limit_msg))
            messageDialog.show(mActivity.supportFragmentManager, "TAG_")

        } else {
            AppUtils.shareTextIntentWithBradCast(mActivity, hamdNaatModel)
        }
    }

    // Runs the same daily limit check as onClickShareButton. When allowed, it copies the lyrics
    // with the app's appended text, and only this copy path calls PreferenceHelper.updateCount.
    fun onCopyShareButton() {
        val format: String = "yyyy-MM-dd"
        val dateString: String = AppUtils.getCurrentDate(format, AppConstants.UTC)
        val shareKalamCountModel: ShareKalamCountModel = PreferenceHelper.getShareKalamCount(mActivity)
        var shareCount = shareKalamCountModel.hamdNaatModels.size
        if (!dateString.equals(shareKalamCountModel.date)) {
            shareKalamCountModel.hamdNaatModels = ArrayList<HamdNaatModel>()
            shareCount = 0
        }
        if (dateString.equals(shareKalamCountModel.date) &&
            shareKalamCountModel.hamdNaatModels.size >= AppConstants.SHARE_MAX_COUNT
            && !hamdNaatModelExists(shareKalamCountModel)
        ) {
            val messageDialog = MessageDialog(mActivity) {

            }
            messageDialog.setDialogMessage(getString(R.string.share_kalam_limit_msg))
            messageDialog.show(mActivity.supportFragmentManager, "TAG_")

        } else {
            AppUtils.copyTextToClipBoard(
                mActivity,
                AppUtils.getLines(hamdNaatModel)
                        + " " + AppUtils.getConcatenateText(mActivity),
                true, getString(R.string.copied)
            )
            if (hamdNaatModel != null) {
                PreferenceHelper.updateCount(mActivity, hamdNaatModel)


                AppUtils.logEventToAnalytics(
                    mActivity, this::class.java.simpleName + "_copyOrShareFUllHamdoNaat_" +
                            hamdNaatModel.title, getString(R.string.click)
                )
            }
            if (!hamdNaatModelExists(shareKalamCountModel)) {
                if (shareKalamCountModel.hamdNaatModels.size > 1) {
                    if (shareKalamCountModel.hamdNaatModels.size % AppConstants.SHARE_COPY_AD_REMINDER == 0) {

                    }
                }
            }
        }


    }

    // An item matches only if srNo, poet name and title are all equal, so the same srNo with a
    // different title counts as a new item.
    private fun hamdNaatModelExists(shareKalamCountModel: ShareKalamCountModel): Boolean {
        if (hamdNaatModel != null) {
            for (hamdNaat: HamdNaatModel in shareKalamCountModel.hamdNaatModels) {
                if (hamdNaat.srNo == hamdNaatModel.srNo &&
                    hamdNaat.poetsName == hamdNaatModel.poetsName &&
                    hamdNaat.title == hamdNaatModel.title
                ) {
                    return true
                }
            }
        }
        return false
    }

    // The first pass drops carriage returns and leading blank lines and turns each blank line
    // between text into a "\n\n" break. For example, "a\nb\n\nc" becomes the two stanzas "a\nb"
    // and "c".
    private fun setNaatLines() {
        // Stanzas are built afresh, as this runs again when the view is re-created.
        naatLines.clear()
        // A 1 ms duration resets the singer panel to hidden almost at once.
        setLLSingersVisibility(false, 1)
        var lyrics = ""
        for (rawLine in hamdNaatModel.lines.replace("\r", "").split("\n")) {
            if (lyrics.isNotEmpty()) {
                lyrics += "\n"
            }
            if (rawLine.replace(" ", "").isEmpty()) {
                continue
            }
            lyrics += rawLine
        }
        val lines = lyrics.split("\n\n")
        // Stanzas are built only when the first piece holds some text other than spaces; otherwise
        // naatLines stays empty and the empty view is shown.
        if (lines.isNotEmpty() && (lines[0].replace(" ", "")).isNotEmpty()) {
            if (lyrics.split("\n\n").size > 1) {
                for (line in lyrics.split("\n\n")) {

                    naatLines.add(LineModel(line, isSelected = false))
                }
            } else {
                // Without stanza breaks, lines are grouped by the model's spacing
                var temp: ArrayList<String> = ArrayList()
                // Starts again from the stored text, turning literal backslash-n sequences into
                // real newlines. Unlike the first pass, blank lines are kept here and counted.
                val rawLines: ArrayList<String> = ArrayList(
                    hamdNaatModel.lines.replace("\n", "\n").replace("\\n", "\n").split("\n")
                )
                // Stanza size: a blank spacing becomes "2". A spacing larger than the line count
                // puts every line in one stanza. Zero, a negative value or non-numeric text keeps
                // 2.
                var breakIndex = 2
                try {
                    if (hamdNaatModel.spacing.replace(" ", "").isEmpty()) {
                        hamdNaatModel.spacing = "2"
                    }
                } catch (e: Exception) {
                    hamdNaatModel.spacing = "2"
                }
                try {
                    if (hamdNaatModel.spacing.toInt() > rawLines.size) {
                        breakIndex = rawLines.size
                    } else if (hamdNaatModel.spacing.toInt() > 0) {
                        breakIndex = hamdNaatModel.spacing.toInt()
                    }
                } catch (_: Exception) {

                }
                // A blank entry is put at index 0 so the loop below can count lines from 1 and the
                // modulo test lines up with the spacing. It is put even if toInt threw, so
                // breakIndex stays 2 and the first real line is still shown.
                rawLines.add(0, "")
                for (i in 1 until rawLines.size) {
                    temp.add(rawLines[i])
                    if (i % breakIndex == 0 && i >= (breakIndex - 1)) {
                        var stanza = ""
                        for (j in temp.indices) {
                            stanza += temp[j]
                            if (j < temp.size - 1) {
                                stanza += "\n"
                            }
                        }
                        naatLines.add(LineModel(stanza, isSelected = false))
                        temp = ArrayList()

                    } else if (i >= rawLines.size - 1) {
                        var stanza = ""
                        for (j in temp.indices) {
                            stanza += temp[j]
                            if (j < temp.size - 1) {
                                stanza += "\n"
                            }
                        }
                        naatLines.add(LineModel(stanza, isSelected = false))
                        temp = ArrayList()
                    }
                }
            }
        }

        // Any exception from setAdapter, including a failed database lookup, is swallowed, and the
        // list is left without an adapter.
        try {
            setAdapter()
        } catch (e: Exception) {

        }

    }

    // A row is hidden when its name is blank or equals "no name" in any letter case.
    private fun setNaatMetaData() {
        if (hamdNaatModel.poetsName.replace(" ", "").isNotEmpty() && !hamdNaatModel.poetsName.equals("no name", ignoreCase = true)) {

            llPoet.visibility = View.VISIBLE
            tvPoetName.text = hamdNaatModel.poetsName
        } else {
            llPoet.visibility = View.GONE
        }
        if (hamdNaatModel.bookName.replace(" ", "").isNotEmpty() && !hamdNaatModel.bookName.equals("no name", ignoreCase = true)) {

            llBook.visibility = View.VISIBLE
            tvBookName.text = hamdNaatModel.bookName
        } else {
            llBook.visibility = View.GONE
        }

    }

    // Every render also records the last-seen UTC time and adds 1 to seenCount, which is stored as
    // text; a value that is not a number resets to "1". The empty view and the details bar are
    // switched based on whether any stanzas were built.
    private fun setAdapter() {
        if (hamdNaatModel != null) {
            val format: String = "yyyy-MM-dd_HH:mm:ss"
            val dateString: String = AppUtils.getCurrentDate(format, AppConstants.UTC)
            val hamdONaatTemp = DBManager.getHamdONaatBySrNo(hamdNaatModel.srNo, "IS_HAMD_O_NAAT")
            val hamdNaatModelTemp = hamdONaatTemp[0]
            hamdNaatModelTemp.lastSeenTime = dateString
            try {
                hamdNaatModelTemp.seenCount = (hamdNaatModelTemp.seenCount.toInt() + 1).toString()
            } catch (e: Exception) {
                hamdNaatModelTemp.seenCount = "1"

            }
            DBManager.updateHamdoNaat(hamdNaatModelTemp)

        }
        llEmptyView.visibility = if (naatLines.isNotEmpty()) View.GONE else View.VISIBLE
        llNaatDetails.visibility = if (naatLines.isEmpty()) View.GONE else View.VISIBLE
        adapter = DescriptionAdapter(mActivity, naatLines) {

        }
        recyclerView.adapter = adapter
    }

    // The icon and the accessibility description both follow the database's bookmark state; this
    // runs on each resume and after each toggle.
    private fun setFavoriteView() {
        ivFavorite.setImageDrawable(
            ContextCompat.getDrawable(
                mActivity,
                if (DBManager.isBookmark(hamdNaatModel.srNo)) R.drawable.heart_filled else R.drawable.heart_empty
            )
        )
        if (DBManager.isBookmark(hamdNaatModel.srNo)) {
            llMakeFavorite.contentDescription = getString(R.string.remove_favorite)
        } else {
            llMakeFavorite.contentDescription = getString(R.string.make_favorite)
        }

    }

    // Scrolling and stanza rows are locked while the panel is shown. Showing slides the panel to
    // translationY 0, fades it in, and fades the overlay from 0 to 1 over 600 ms. Hiding slides
    // the panel down by its own height and sets both views to GONE when the animation ends. The
    // overlay fade-out always takes 700 ms.
    private fun setLLSingersVisibility(show: Boolean, duration: Long = 600) {
        disableEnableBackground(!show)
        if (show) {
            llSingers.visibility = View.VISIBLE
            llSingers.animate().translationY(0f).alpha(1f).setDuration(duration).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    llSingers.visibility = View.VISIBLE
                }
            })
            llInactiveBG.visibility = View.VISIBLE
            llInactiveBG.alpha = 0f
            llInactiveBG.animate().alpha(1f).setDuration(600).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }
            })

        } else {
            llSingers.animate().translationY(llSingers.height.toFloat()).alpha(0f).setDuration(duration).setListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    llSingers.visibility = View.GONE
                    llInactiveBG.visibility = View.GONE

                }
            })
            llInactiveBG.animate().alpha(0f).setDuration(700).setListener(null)
        }

    }


    // The adapter's rows and the scroll view are switched together, so the lyrics behind the panel
    // cannot be tapped or scrolled.
    fun disableEnableBackground(isEnable: Boolean) {
        if (adapter != null) {
            adapter!!.setEnabled(isEnable)
        }
        nestedSV.setScrollingEnabled(isEnable)
    }


    // Removes whichever post runnable holds at that moment, either the first 500 ms step or the
    // later 500 ms step that opens the singer list.
    override fun onStop() {
        super.onStop()

        if (handler != null && runnable != null) {
            try {
                handler!!.removeCallbacks(runnable!!)
            } catch (e: Exception) {

            }
        }

    }

    // Runs on every return to this screen, so the title and the bookmark icon pick up changes made
    // elsewhere.
    override fun onResume() {
        super.onResume()
        mActivity.setTitle22(hamdNaatModel.title)
        setFavoriteView()
        mActivity.hideSearchAbleVisibility()

        mActivity.ivSearch.visibility = View.INVISIBLE
    }

    // Calls destroyUnit with true so its creator learns the fragment is gone; the default lambda
    // does nothing.
    override fun onDestroy() {

        super.onDestroy()
        destroyUnit(true)
    }
}
