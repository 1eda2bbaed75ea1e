/*
 * Runs a song scan with a user-chosen duration filter, shows progress one song at a time, then
 * opens ScanFilterFolderActivity once an interstitial ad finishes. onCreate sets the layout first,
 * then builds views, wires listeners and registers a broadcast receiver. ScanFilterViewModel holds
 * the shared state: its scan flag drives the whole UI, and its song list drives the progress
 * display. Each change of the flag swaps the startScan button's click listener, so the same button
 * starts and stops a scan. A broadcast with the action "scan_filter_update_music" closes the
 * screen.
 */
package com.fenvaro.music.base.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import callback.AdCallback
import kx.music.equalizer.player.lrc.SharedPrefsUtil
import display.DisplayUtils
import model.Song
import musicbase.R
import popup.FilterTimePopupWindow
import util.AppHelper
import util.CommonUtils
import viewmodel.ScanFilterViewModel

class ScanFilterMusicActivity : AppCompatActivity(), FilterTimePopupWindow.OnTimeSelectListener {
    /**
     * Resolved on first use through getViewModel, so the provider is not built while the activity
     * is being constructed.
     */
    private val viewModelLazy = lazy { ViewModelProvider(this).get(ScanFilterViewModel::class.java) }
    /**
     * Assigned in registerScanReceiver during onCreate and unregistered in onDestroy.
     */
    private lateinit var receiver: ScanUpdateReceiver

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ScanFilterMusicActivity::class.java))
        }
    }

    private lateinit var adView: ViewGroup
    /**
     * Filter duration in seconds: loaded in initUi, replaced by onTimeSelected, and passed both to
     * scanMusic and to the folder screen.
     */
    private var scanTimeSeconds: Int = 0
    private var popupWindow: FilterTimePopupWindow? = null
    /**
     * Character offset of the "%1$" placeholder in the unformatted scan_music_num string, where
     * the highlight spans begin.
     */
    private var numberIndex = 0
    /**
     * Set only by requestScanning, so an empty song list ends the scan only after the user has
     * started one.
     */
    private var scanRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setLayout must run before setupAdView and initUi, because both look up views by id.
        setSystemBarColors()
        setLayout()
        setupAdView()
        initUi()
        onViewsReady()
        setWidgetListener()
        registerScanReceiver()
    }

    private fun setSystemBarColors() {
        window.statusBarColor = ResourcesCompat.getColor(resources, R.color.scan_background, null)
        window.navigationBarColor =
            ResourcesCompat.getColor(resources, R.color.scan_background, null)
    }

    private fun setupAdView() {
        adView = findViewById(R.id.ad_Layout)
        AppHelper.loadBannerAd(this, findViewById(R.id.ad_Layout))
    }

    private fun registerScanReceiver() {
        receiver = ScanUpdateReceiver()
        // This action must match the one ScanUpdateReceiver checks before finishing.
        val filter = IntentFilter().apply { addAction("scan_filter_update_music") }
        // From Android 13 on, a receiver of the program's own broadcasts says it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    private fun setWidgetListener() {
        findViewById<AppCompatTextView>(R.id.filterTime).setOnClickListener { view ->
            // Create popup if not already created
            if (popupWindow == null) {
                // The popup is created on the first tap and reused afterwards; the activity is its
                // listener, so a choice arrives in onTimeSelected.
                popupWindow = FilterTimePopupWindow(this).apply {
                    setOnTimeSelectListener(this@ScanFilterMusicActivity)
                }
            }

            // 1. Show popup overlay
            findViewById<View>(R.id.shadowView).animate().alpha(1f).setDuration(500)

            // 2. Show the popup
            popupWindow?.showAtLocation(
                findViewById<View>(R.id.filterTime),
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                0,
                0
            )

            // 3. Setup dismiss listener
            popupWindow?.setOnDismissListener {
                // 4. Hide overlay when popup closes
                findViewById<View>(R.id.shadowView).animate().alpha(0f).setDuration(500)
            }
        }

        findViewById<AppCompatTextView>(R.id.startScan).setOnClickListener {
            requestScanning()
        }

        findViewById<AppCompatImageView>(R.id.back).setOnClickListener { finish() }

        // An empty list after a requested scan stops it and goes straight to the folder screen
        // with a count of zero. Otherwise songs are revealed 50 ms apart off the main thread, with
        // each UI update posted to Main. Example: 3 songs show counts 1, 2 and 3 at about 50, 100
        // and 150 ms, and the third update stops the scan and navigates. Once scanning turns
        // false, the remaining iterations post nothing.
        getViewModel().getScanSongs().observe(this) { scanSongList ->
            if (scanRequested && scanSongList.isEmpty()) {
                stopScan()
                openFolderActivity(scanSongList)
                return@observe
            }

            // Reveal the found songs one by one while the scan is running
            lifecycleScope.launch(Dispatchers.Default) {
                for (i in scanSongList.indices) {
                    if (getViewModel().isScanning()) {
                        delay(50L)
                        GlobalScope.launch(Dispatchers.Main) {
                            updateScanProgress(i, scanSongList[i])
                            if (i == scanSongList.size - 1) {
                                stopScan()
                                openFolderActivity(scanSongList)
                            }
                        }
                    }
                }
            }
        }

        // true leads to startTask, which starts the scan; false restores the idle screen.
        getViewModel().getScanState().observe(this) { isScanning ->
            if (isScanning) {
                startTask(isScanning)
            } else {
                showStoppedState(isScanning)
            }
        }
    }

    private fun requestScanning() {
        scanRequested = true
        // This changes the scan state, and the state observer then calls startTask.
        getViewModel().setScanning(true)
    }

    private fun stopScan() {
        getViewModel().setScanning(false)
    }

    @SuppressLint("SetTextI18n", "StringFormatMatches")
    override fun onTimeSelected(timeInSeconds: Int) {
        // Updates the label and tip and stores the value, so the next scan and the folder screen
        // use it.
        findViewById<AppCompatTextView>(R.id.filterTime).text = "${timeInSeconds}s"
        findViewById<AppCompatTextView>(R.id.filterTimeTip).text =
            resources.getString(R.string.filter_time_tip, timeInSeconds)
        scanTimeSeconds = timeInSeconds
    }

    @SuppressLint("StringFormatMatches")
    private fun setScanViewsVisible(isScanning: Boolean) {
        // The tip is rebuilt from scanTimeSeconds in both states, so it shows the current filter.
        findViewById<AppCompatTextView>(R.id.filterTimeTip).text =
            resources.getString(R.string.filter_time_tip, scanTimeSeconds)
        if (isScanning) {
            findViewById<AppCompatTextView>(R.id.scanTitle).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.scanPath).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.scanNum).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not
            // shift between states.
            findViewById<AppCompatTextView>(R.id.filterTitle).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.filterTimeLabel).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.filterTimeHint).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.filterTime).visibility = View.INVISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.scanTitle).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.scanPath).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.scanNum).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.filterTitle).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.filterTimeLabel).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.filterTimeHint).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.filterTime).visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initUi() {
        applyThemeColors()
        val scanString = resources.getString(R.string.scan_music_num)
        // The placeholder offset is taken from the unformatted string, so it is also where the
        // formatted number starts.
        numberIndex = scanString.indexOf("%1$")
        val text = resources.getString(R.string.scan_music_num, 0)
        // A count of 0 has one digit, hence digitCount 1.
        setHighlightedNumber(text, 1)
        val time = SharedPrefsUtil.getFilterTime(this)
        findViewById<AppCompatTextView>(R.id.filterTime).text = "${time}s"
        scanTimeSeconds = time
        // A view model that is already scanning gets the scanning views right away.
        setScanViewsVisible(getViewModel().isScanning())
    }

    /**
     * digitCount must match the digits of the number in the formatted text, or the span would
     * cover the wrong characters or run past the end.
     */
    private fun setHighlightedNumber(text: String, digitCount: Int) {
        // Both spans cover the same range. Example: with numberIndex 6 and a count of 12,
        // digitCount is 2, so characters 6 and 7 get the theme color and the 24 dp size.
        val spannable = SpannableString(text)
        spannable.setSpan(
            ForegroundColorSpan(AppHelper.getThemeColor(this)),
            numberIndex,
            numberIndex + digitCount,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            AbsoluteSizeSpan((DisplayUtils.dp2px(this, 24))), numberIndex,
            numberIndex + digitCount,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<AppCompatTextView>(R.id.scanNum).text = spannable
    }

    @SuppressLint("SetTextI18n")
    private fun updateScanProgress(index: Int, song: Song) {
        try {
            // If scanning stopped before this posted update ran, the count falls back to 0.
            // Otherwise index 4 shows as 5.
            val num = if (getViewModel().isScanning()) index + 1 else 0
            val scanText = resources.getString(R.string.scan_music_num, num)
            // The digit count sizes the span to the whole number, so counts of 10 and above are
            // fully highlighted.
            setHighlightedNumber(scanText, CommonUtils.getDigitCount(num))
            findViewById<AppCompatTextView>(R.id.scanPath).text =
                resources.getString(R.string.scanning_file) + song.getPath()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openFolderActivity(songList: List<Song>) {
        // The folder screen opens only from the ad callback's onFinish, with the song count and
        // the filter time.
        AppHelper.showInterstitialAd(this, object : AdCallback {
            override fun onFinish() {
                ScanFilterFolderActivity.start(
                    this@ScanFilterMusicActivity,
                    songList.size,
                    scanTimeSeconds
                )
            }
        })
    }

    private fun startTask(isScanning: Boolean) {
        findViewById<AppCompatTextView>(R.id.startScan).text =
            resources.getString(R.string.stop_scan)
        startLottieAnimations()
        setScanViewsVisible(isScanning)
        // GlobalScope is not tied to this activity's lifecycle, so the scan coroutine is not
        // cancelled when the activity is destroyed.
        GlobalScope.launch(Dispatchers.Default) {
            getViewModel().scanMusic(findViewById<AppCompatTextView>(R.id.startScan).context, scanTimeSeconds)
        }
        // Replaces the start listener, so a second tap stops the scan; showStoppedState puts the
        // start listener back.
        findViewById<AppCompatTextView>(R.id.startScan).setOnClickListener {
            stopScan()
        }
    }

    private fun startLottieAnimations() {
        findViewById<LottieAnimationView>(R.id.scanBackground).setAnimation("bg_scan_music.json")
        findViewById<LottieAnimationView>(R.id.scanBackground).repeatCount = LottieDrawable.INFINITE
        findViewById<LottieAnimationView>(R.id.scanLogo).setAnimation("logo_scan_music.json")
        findViewById<LottieAnimationView>(R.id.scanLogo).repeatCount = LottieDrawable.INFINITE
        // KeyPath("**") matches every layer, so the whole background animation is tinted with the
        // theme color using SRC_ATOP.
        findViewById<LottieAnimationView>(R.id.scanBackground).addValueCallback(
            KeyPath("**"),
            LottieProperty.COLOR_FILTER
        ) {
            PorterDuffColorFilter(AppHelper.getThemeColor(this), PorterDuff.Mode.SRC_ATOP)
        }
        findViewById<LottieAnimationView>(R.id.scanBackground).playAnimation()
        findViewById<LottieAnimationView>(R.id.scanLogo).playAnimation()
    }

    private fun stopLottieAnimations() {
        findViewById<LottieAnimationView>(R.id.scanBackground).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.scanLogo).cancelAnimation()
    }

    private fun showStoppedState(isScanning: Boolean) {
        findViewById<AppCompatTextView>(R.id.startScan).text =
            resources.getString(R.string.start_scan)
        // The count resets to 0, one digit.
        val text = resources.getString(R.string.scan_music_num, 0)
        setHighlightedNumber(text, 1)
        setScanViewsVisible(isScanning)
        resetAnimations()
        findViewById<AppCompatTextView>(R.id.startScan).setOnClickListener {
            requestScanning()
        }
    }

    /**
     * Tints the scan views with the theme color
     */
    private fun applyThemeColors() {
        // Rotation animation background
        val rotationDrawable = (ResourcesCompat.getDrawable(
            resources,
            R.drawable.bg_scan_rotate,
            null
        ))
        // Tinting is skipped if the drawable is not found, and setImageDrawable then receives
        // null.
        rotationDrawable?.let {
            CommonUtils.tintDrawable(rotationDrawable, AppHelper.getThemeColor(this))
        }
        // This static tinted image fills the Lottie view while no animation runs; resetAnimations
        // calls this method again after cancelling the animations to restore it.
        findViewById<LottieAnimationView>(R.id.scanBackground).setImageDrawable(rotationDrawable)
        // Timer text color
        findViewById<TextView>(R.id.filterTime).setTextColor(AppHelper.getThemeColor(this))
        // Scan button background
        val buttonDrawable =
            (ResourcesCompat.getDrawable(
                resources,
                R.drawable.bg_scan_button,
                null
            ))
        buttonDrawable?.let {
            CommonUtils.tintDrawable(buttonDrawable, AppHelper.getThemeColor(this))
        }
        findViewById<AppCompatTextView>(R.id.startScan).background = buttonDrawable
    }

    private fun resetScanState() {
        // Drops the popup so a new one is built if the screen's views are set up again.
        popupWindow = null
        showStoppedState(false)
    }

    private fun resetAnimations() {
        stopLottieAnimations()
        applyThemeColors()
        // The logo view goes back to its static drawable once its animation is cancelled.
        findViewById<LottieAnimationView>(R.id.scanLogo).setImageResource(R.drawable.ic_scan_logo)
    }

    private fun getViewModel(): ScanFilterViewModel {
        return viewModelLazy.value
    }

    private fun setLayout() {
        setContentView(R.layout.activity_scan_filter_music)
    }

    private fun onViewsReady() {
    }

    /**
     * Inner, so onReceive can call finish on the enclosing activity.
     */
    inner class ScanUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "scan_filter_update_music") {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resetScanState()
        // Pairs with registerReceiver in onCreate; the banner is released with the adView stored
        // in setupAdView.
        unregisterReceiver(receiver)

        AppHelper.destroyBannerAd(this, adView)
    }
}
