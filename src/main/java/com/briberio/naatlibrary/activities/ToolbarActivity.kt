/*
 * Base screen for activities that share a custom toolbar, a data-download status strip and a
 * bottom banner area. initControls binds every view and asks JsonListManager whether the data
 * still has to be fetched. If it does, the loading strip shows at once and the download starts two
 * seconds later. Download outcomes then switch the strip between a retry prompt and the ad area.
 * Once setSearchAble is called, the activity watches etSearch and forwards text changes to the
 * titles listener. Share and close taps go to a registered listener first and fall back to the
 * activity's own handlers; the notification permission flow stores a callback and reports the
 * grant through it.
 */
package com.briberio.naatlibrary.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.inputmethodservice.KeyboardView
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.card.MaterialCardView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.dialogs.MessageDialog
import com.briberio.naatlibrary.services.JsonListManager
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

import java.util.Timer
import java.util.TimerTask

/**
 * Implements TextWatcher itself, so the same onTextChanged serves real edits in etSearch and the
 * direct calls made with an empty string when search opens.
 */
abstract class ToolbarActivity : BaseActivity(), TextWatcher {
    lateinit var toolbar: Toolbar
    lateinit var llAdView: RelativeLayout
    lateinit var ivAdmobBannerPlaceHolder: ImageView
    lateinit var rlDefaultAd: RelativeLayout
    lateinit var clRetryDataLayout: ConstraintLayout
    lateinit var infoOnTopTextView: TextView
    lateinit var loadingIndicator: ProgressBar
    lateinit var retryButton: Button

    lateinit var rlToolbar: RelativeLayout
    lateinit var mcvSearch: MaterialCardView
    lateinit var etSearch: EditText
    lateinit var searchMic: ImageView
    lateinit var ivClose: ImageView
    lateinit var tvNameToolbar: TextView
    lateinit var tvNameToolbar22: TextView
    lateinit var ivShareToolbar: ImageView
    lateinit var ivSearch: ImageView
    lateinit var ivToolbarBack: ImageView
    /**
     * Matched only in onRequestPermissionsResult, to pick out the notification request from other
     * permission results.
     */
    private val REQUEST_CODE_NOTIFICATION_PERMISSION = 9991
    /**
     * Set by requestNotificationPermission and invoked only with true, after a grant. When
     * permission is already granted no request is made, so nothing here invokes it.
     */
    var permissionGrantedUnit: ((permissionGranted: Boolean) -> Unit)? = null


    lateinit var adView: AdView
    private var titlesFragmentListener: TitlesFragmentListener? = null
    private var descriptionFragmentListener: DescriptionFragmentListener? = null
    private var isSearchAble: Boolean = false
    /**
     * Last text forwarded to the titles listener; onTextChanged compares against it so the same
     * text is not sent twice in a row.
     */
    private var previousText: String = ""
    private var preText: String = ""
    var adIsNotShowing: Boolean = false
    private var isUpdating: Boolean = false

    /**
     * Every lateinit view is assigned here, so subclasses must call this before using any toolbar,
     * search or ad method, or the property access throws.
     */
    override fun initControls() {
        toolbar = findViewById(R.id.toolBar)
        llAdView = findViewById(R.id.llAdView)
        ivAdmobBannerPlaceHolder = findViewById(R.id.ivAdmobBannerPlaceHolder)
        rlDefaultAd = findViewById(R.id.rlDefaultAd)
        clRetryDataLayout = findViewById(R.id.retryDataLayout)
        infoOnTopTextView = findViewById(R.id.infoOnTopTextView)
        loadingIndicator = findViewById(R.id.loadingIndicator)
        retryButton = findViewById(R.id.retryButton)
        retryButton.setOnClickListener { onRetryButtonClick() }
        rlToolbar = findViewById(R.id.rlToolbar)
        mcvSearch = findViewById(R.id.mcvSearch)
        etSearch = findViewById(R.id.etSearch)
        searchMic = findViewById(R.id.searchMic)
        searchMic.setOnClickListener { onMicClick() }
        ivClose = findViewById(R.id.ivClose)
        tvNameToolbar = findViewById(R.id.tvName)
        tvNameToolbar22 = findViewById(R.id.tvName22)
        // The selected state is what a marquee-ellipsized TextView needs before it scrolls its
        // text.
        tvNameToolbar22.isSelected = true
        ivShareToolbar = findViewById(R.id.ivShare)
        ivSearch = findViewById(R.id.ivSearch)
        ivToolbarBack = findViewById(R.id.ivBack)

        // Tapping the placeholder image opens the share sheet with the app's share text.
        ivAdmobBannerPlaceHolder.setOnClickListener {
            AppUtils.shareTextIntent(
                this,
                AppUtils.getShareApplicationText(this),
                true
            )
        }

        // init runs before isNeedToCall7JsonFiles so that the check reads the manager's current
        // state.
        JsonListManager.init(this)
        if (JsonListManager.isNeedToCall7JsonFiles()) {
            wait2SecMoreTodataThenSave(this)
            showTopInfoItems(true)
        } else {
            // No download is needed here, so the else branch runs: the retry strip hides and the
            // ad area shows, with no toast because result is false.
            showHideRetryButtonOrAdView(false)
        }
    }

    fun onMicClick() {
        titlesFragmentListener?.onMicClicked()
    }

    /**
     * Installs the single status callback and then starts the download. A status code other than
     * the four handled leaves the strip as it is, spinner included.
     */
    fun save7JsonFileRequest() {
        JsonListManager.mainCallback = {
            if (it == JsonListManager.NO_INTERNET) {
                runOnUiThread {
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show()
                }
                runOnUiThread {
                    showHideRetryButtonOrAdView(false)
                }
            } else if (it == JsonListManager.JSON_FILES_ARE_SAVED) {
                runOnUiThread {
                    showHideRetryButtonOrAdView(true)
                }
            } else if (it == JsonListManager.NETWORK_ERROR) {
                AppUtils.debugPrintln("Hamdonaat there is a network error. to get json file.")
                runOnUiThread {
                    showToast("There is a network error to get all data please retry.")
                }
                runOnUiThread {
                    showHideRetryButtonOrAdView(false)
                }
            } else if (it == JsonListManager.DATABASE_ERROR) {
                AppUtils.debugPrintln("Hamdonaat there is a db error. to save json file.")
                runOnUiThread {
                    showToast("There is a DATABASE error to save all data, please retry.")
                }
                runOnUiThread {
                    showHideRetryButtonOrAdView(false)
                }
            }
        }
        // With mainCallback set, the first download starts the way the retry button starts it.
        newCallKalamList()
    }

    /**
     * Timer runs its task on a background thread, so the save request is posted back to the UI
     * thread before it touches any views.
     */
    fun wait2SecMoreTodataThenSave(context: Context) {
        // Timer runs its task on its own thread, so the save request is posted back to the UI
        // thread after the 2000 ms delay; the timer is then cancelled so its thread ends.
        val timer = Timer()
        // Schedule a task to run after 2 seconds
        timer.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    save7JsonFileRequest()
                }
                timer.cancel()
            }
        }, 2000) // Delay in milliseconds
    }

    fun onRetryButtonClick() {
        // Blocks repeated taps from starting parallel downloads; showTopInfoItems(false) makes the
        // button clickable again after a failure.
        retryButton.isClickable = false
        AppUtils.debugPrintln("onRetryButtonClick...")
        newCallKalamList()
    }

    /**
     * Data may have been saved since the retry strip appeared; in that case it skips the download
     * and goes straight to the ad area.
     */
    private fun newCallKalamList() {
        if (!JsonListManager.isNeedToCall7JsonFiles()) {
            showHideRetryButtonOrAdView(true)
            showToast("Data is received successfully")
        } else {
            showTopInfoItems(true)
            JsonListManager.get7JsonFiles()
            // Set right after the download call, once the spinner is already on screen.
            JsonListManager.canSaveNow = true
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * result true means the save finished. Data still needed with false shows the retry prompt.
     * Any other case hides the strip, shows the ad area, and toasts only when result is true.
     */
    fun showHideRetryButtonOrAdView(result: Boolean) {
        val isNeedToCallJSON = JsonListManager.isNeedToCall7JsonFiles()
        AppUtils.debugPrintln("Hamdonaat isNeedToCallJSON  :" + isNeedToCallJSON)
        if (isNeedToCallJSON && !result) {
            showTopInfoItems(false)
        } else {
            if (result) showToast("Data is saved successfully.")
            clRetryDataLayout.isGone = true
            rlDefaultAd.isVisible = true

            // This value is read before loadAndShowBanner, which stores its own increment. Both
            // writes store the same starting value plus one, so a stored 3 ends as 4, not 5.
            var adLoadCount = PreferenceHelper.getAdLoadCount(this, PreferenceHelper.BANNER_LOAD_COUNT)
            if (showAdmobBanner()) {
                loadAndShowBanner()
                PreferenceHelper.setAdLoadCount(this, PreferenceHelper.BANNER_LOAD_COUNT, adLoadCount + 1)
            }
        }
    }

    /**
     * The strip always shows and the ad area always hides. isLoading chooses between the spinner
     * with the downloading text and the retry button with the retry text.
     */
    private fun showTopInfoItems(isLoading: Boolean) {
        clRetryDataLayout.isVisible = true
        rlDefaultAd.isGone = true

        if (isLoading) {
            loadingIndicator.isVisible = true
            retryButton.isGone = true
            infoOnTopTextView.setText(R.string.naats_are_downloading)
        } else {
            loadingIndicator.isGone = true
            retryButton.isVisible = true
            retryButton.isClickable = true
            infoOnTopTextView.setText(R.string.retryText)
        }
    }

    /**
     * A banner loads only if the subclass allows it, the stored count is at or below
     * getAdmobRandom, and there is no subscription. With a cap of 5, a count of 5 still loads and
     * stores 6; the next call hides the ad area.
     */
    open fun loadAndShowBanner() {
        var adLoadCount = PreferenceHelper.getAdLoadCount(this, PreferenceHelper.BANNER_LOAD_COUNT)
        if (showAdmobBanner() && adLoadCount <= PreferenceHelper.getAdmobRandom(this) && !isSubscriptionEnabled()) {
            rlDefaultAd.isVisible = true
            loadBannerAd()
            PreferenceHelper.setAdLoadCount(this, PreferenceHelper.BANNER_LOAD_COUNT, adLoadCount + 1)
        } else {
            rlDefaultAd.isGone = true
        }
    }

    abstract fun showAdmobBanner(): Boolean

    fun showDefaultAd() {
        rlDefaultAd.isVisible = true
        ivAdmobBannerPlaceHolder.isVisible = true
    }

    /**
     * Adaptive banners take a width in dp. The container's pixel width is used, or the full screen
     * width when the container is not laid out yet (width 0).
     */
    private fun getAdaptiveSize(llAddView: RelativeLayout): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val adWidthPixels = if (llAddView.width == 0) {
            outMetrics.widthPixels.toFloat()
        } else llAddView.width.toFloat()

        // For example, 1080 px at density 2.75 gives 392 dp after truncation.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this,
            adWidth
        )
    }

    /**
     * Each call creates a fresh AdView and appends it to llAdView. The listener hides rlDefaultAd
     * when a real banner loads or is clicked, and shows it again on failure or close.
     */
    private fun loadBannerAd() {
        adView = AdView(this)
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                rlDefaultAd.isGone = true
                Log.d("ADMOB_LOGS", "Banner Clicked")
            }

            override fun onAdClosed() {
                rlDefaultAd.isVisible = true
                Log.d("ADMOB_LOGS", "Banner Closed")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                rlDefaultAd.isVisible = true
                Log.d("ADMOB_LOGS", "Banner load failed")
            }

            override fun onAdImpression() {}

            override fun onAdLoaded() {
                rlDefaultAd.isGone = true
                Log.d("ADMOB_LOGS", "Banner Loaded")
            }

            override fun onAdOpened() {}
        }
        // If adaptive sizing throws, the fixed standard banner size keeps the load going.
        try {
            adView.adSize = getAdaptiveSize(llAdView)
        } catch (e: Exception) {
            adView.adSize = AdSize.BANNER
        }
        // The ad unit id comes from string resources, so each build flavor or resource set can
        // supply its own.
        adView.adUnitId = getString(R.string.admob_banner_id)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        llAdView.addView(adView)
    }

    /**
     * Exactly one of the two title views is visible; this shows tvName and hides tvName22, and
     * setTitle22 does the reverse.
     */
    fun setTitle(title: String) {
        tvNameToolbar22.isGone = true
        tvNameToolbar.isVisible = true
        tvNameToolbar.text = title
    }

    fun setTitle22(title: String) {
        tvNameToolbar.isGone = true
        tvNameToolbar22.isVisible = true
        tvNameToolbar22.text = title
    }

    /**
     * Share taps go to the description listener when one is set. Otherwise they go to the
     * activity's abstract onClickShareButton.
     */
    fun showShareButton() {
        ivShareToolbar.isVisible = true

        ivShareToolbar.setOnClickListener {
            descriptionFragmentListener?.onClickShareButton() ?: onClickShareButton()
        }
    }

    abstract fun onClickShareButton()

    /**
     * Turns the toolbar into a search toolbar. The share icon is swapped for the search icon, and
     * the keyboard and the close and text handlers are wired to etSearch.
     */
    fun setSearchAble(keyboardView: KeyboardView) {
        isSearchAble = true
        registerKeyboardLayout(keyboardView, etSearch)
        ivShareToolbar.isGone = true
        ivSearch.isVisible = true
        ivSearch.setOnClickListener {
            // A tap while the custom keyboard is already up does nothing, so the opening steps
            // never run twice.
            if (keyboardView.isVisible) return@setOnClickListener
            setSearchVisibility(View.VISIBLE)
            etSearch.requestFocus()
            // Runs after the card becomes visible, so an empty string reaches the listener if the
            // last forwarded text was not empty.
            onTextChanged("", 0, 0, 0)

            slideUp(keyboardView)
        }
        ivClose.setOnClickListener {
            // The titles listener handles close when present; otherwise ivCloseClicked runs.
            titlesFragmentListener?.onIVCloseClicked(keyboardView) ?: ivCloseClicked(keyboardView)
        }
        etSearch.addTextChangedListener(this)
    }

    fun hideSearchAbleVisibility() {
        ivSearch.isGone = true
        setSearchVisibility(View.GONE)
        etSearch.text.clear()
    }

    /**
     * The card is hidden first and the empty text is sent straight to the listener. Clearing
     * etSearch afterwards still fires onTextChanged, but the hidden card stops that call from
     * forwarding it again.
     */
    open fun ivCloseClicked(keyboardView: KeyboardView) {
        setSearchVisibility(View.GONE)
        slideDown(keyboardView, animateDuration)
        titlesFragmentListener?.onTextChanged(
            "",
            0,
            0,
            0
        )
        if (etSearch.text.toString().isNotEmpty() || goToHomeIfSearchETIsEmpty) {
            etSearch.text.clear()
        } else {
            onTextChanged("", 0, 0, 0)
        }
    }

    /**
     * The search card and the normal toolbar row always take opposite visibilities.
     */
    fun setSearchVisibility(visibility: Int) {
        mcvSearch.visibility = visibility
        rlToolbar.visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    fun showBackButton() {
        ivToolbarBack.isVisible = true
        ivToolbarBack.setOnClickListener { onBackPressed() }
    }

    fun hideBackButton() {
        ivToolbarBack.isGone = true
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        preText = s.toString()
    }

    /**
     * Forwards only with a listener set, the search card visible and the text different from the
     * last one sent. Typing "a" and then setting "a" again forwards once.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        AppUtils.debugPrintln("s : $s, start : $start, before : $before count : $count")
        if (titlesFragmentListener != null && mcvSearch.isVisible && previousText != s.toString()) {
            previousText = s.toString()
            titlesFragmentListener!!.onTextChanged(s, start, before, count)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * When goToHomeIfSearchETIsEmpty is set, hiding the keyboard simulates a tap on close, which
     * runs the same listener-or-fallback path.
     */
    override fun keyboardIsHidden() {
        if (goToHomeIfSearchETIsEmpty) {
            ivClose.performClick()
        } else {
            if (etSearch.text.toString().isNotEmpty()) {
            }
        }
    }

    open fun setTitlesFragmentListener(titlesFragmentListener: TitlesFragmentListener) {
        this.titlesFragmentListener = titlesFragmentListener
    }

    open fun setDescriptionFragmentListener(descriptionFragmentListener: DescriptionFragmentListener?) {
        this.descriptionFragmentListener = descriptionFragmentListener
    }

    fun requestNotificationPermission(permissionGrantedUnit: (permissionGranted: Boolean) -> Unit) {
        this.permissionGrantedUnit = permissionGrantedUnit
        if (!isNotificationPermissionGranted()) ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            REQUEST_CODE_NOTIFICATION_PERMISSION
        )
    }

    /**
     * Below API 33 notifications need no runtime permission, so this returns true without
     * checking.
     */
    fun isNotificationPermissionGranted(): Boolean {
        return Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The grant is rechecked with isNotificationPermissionGranted rather than read from
     * grantResults. A refusal opens a dialog whose action opens this app's system settings page.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_NOTIFICATION_PERMISSION) {
            if (isNotificationPermissionGranted()) {
                permissionGrantedUnit?.invoke(true)
            } else {
                MessageDialog(this) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:$packageName") // Set your app's package name

                    startActivity(intent)
                }.apply {
                    setDialogMessage(this@ToolbarActivity.getString(R.string.notification_permission_for_audio))
                    show(supportFragmentManager, "TAG_")
                }
            }
        }
    }
}
