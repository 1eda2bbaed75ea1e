/*
 * Shows a bottom dialog for setting the A-B repeat points of the current media. A handler loop
 * refreshes the seek bar and time labels from PlayerHelper every second, and dragging the bar
 * seeks the player. The A, B and clear buttons write their points to the shared AbCycleHelper.
 * While the dialog is open, the helper's point B is held at the media end and the real end is kept
 * in savedProgress. That value is written back in onDestroyView, which also tells the listener and
 * stops the refresh loop.
 */
package ui.abcycle

import abcycle.AbCycleHelper
import abcycle.R
import abcycle.databinding.DialogAbCycleBinding
import util.ViewUtils
import app.util.TimeFormatUtils

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import shared.media.player.util.ScreenUtils

import player.PlayerHelper

class ABCycleDialog : DialogFragment(), SeekBar.OnSeekBarChangeListener {

    companion object {
        private var TAG: String = ABCycleDialog::class.java.simpleName
        fun newInstance(landscape: Boolean): ABCycleDialog {
            // The orientation flag goes through fragment arguments so it is still there when the
            // system re-creates the fragment.
            val bundle = Bundle().also { it.putBoolean("landscape", landscape) }
            return ABCycleDialog().also { it.arguments = bundle }
        }

        fun getTag(): String { return TAG }
    }

    /**
     * Told about point changes, cancel, clear, and every time the view is destroyed. It may be
     * null, so every call is null-safe.
     */
    private var listener: CycleChangeListener? = null

    private var landscape = false
    private lateinit var mBinding: DialogAbCycleBinding
    /**
     * The real point B in seek-bar units, kept while the helper's B sits at the media end. 0 means
     * nothing is stored, and onDestroyView then leaves B alone.
     */
    private var savedProgress = 0
    /**
     * True while the user drags the bar. The periodic refresh skips its update then, so the thumb
     * is not pulled back to the play position.
     */
    private var tracking = false
    /**
     * Bound to the main looper so the repeating refresh touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun setOnCycleChangeListener(listener: CycleChangeListener) {
        this.listener = listener
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        arguments?.also {
            landscape = it.getBoolean("landscape", false)
        }
        // setStyle has to be called before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(STYLE_NO_FRAME, R.style.AbCycleDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.also { dialog ->
            dialog.setCanceledOnTouchOutside(true)
            // Lets the dialog lay out behind the status and navigation bars. On Android P and
            // later it also lets content reach into a short-edge display cutout.
            dialog.window?.also { window ->
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val windowLp = window.attributes
                    windowLp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    window.attributes = windowLp
                }
            }
        }
        mBinding = DialogAbCycleBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * Restores the stored real end point so the cycle plays to the chosen B once the dialog is
     * gone. Removing the callback stops the refresh loop, which would otherwise keep reposting
     * itself every second.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (savedProgress != 0) {
            AbCycleHelper.getInstance()?.setPointB(savedProgress)
        }
        listener?.onChanged()
        handler.removeCallbacks(updateProgressAction)
    }

    /**
     * The sizes and paddings are worked out for one orientation, so the dialog closes instead of
     * re-laying itself out.
     */
    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        dismiss()
    }

    /**
     * Seek-bar units match player positions, because updateProgress sets max to the media duration
     * and progress to the current position.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        tracking = false
        seekBar?.also {
            val playerHelper = PlayerHelper.getInstance(requireContext().applicationContext)
            playerHelper.seekTo(it.progress)
        }
    }

    /**
     * Sizes the window when it is shown. For example, a 2400 px tall portrait screen gives a 792
     * px dialog, and a 1080 px landscape height gives 496 px (1080 × 0.46 = 496.8, truncated).
     */
    override fun onStart() {
        super.onStart()
        dialog?.also {
            val window = it.window
            window?.also { window ->
                val windowLp = window.attributes
                windowLp.dimAmount = 0.6f
                val displayMetrics: DisplayMetrics = resources.displayMetrics
                if (!landscape) {
                    window.setGravity(Gravity.BOTTOM)
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (displayMetrics.heightPixels * 0.33).toInt())
                } else {
                    window.setGravity(Gravity.BOTTOM)
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (displayMetrics.heightPixels * 0.46).toInt())
                }
                // Assigning the attributes back is what makes the dimAmount change take effect.
                window.attributes = windowLp
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                ScreenUtils.applyWindowStyle(window)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val playHelper: PlayerHelper = PlayerHelper.getInstance(requireContext().applicationContext)
        // The first refresh runs on the next main-loop pass, and the runnable then reposts itself
        // every second.
        handler.post(updateProgressAction)
        // Portrait stacks the content and the A/B labels vertically, and landscape puts them side
        // by side.
        mBinding.layoutContent.setOrientation(if (!landscape) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL)
        mBinding.layoutPoints.setOrientation(if (!landscape) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL)
        val endPadding: Int = if (landscape) ViewUtils.dpToPx(requireContext(), 20.0f) else 0
        val topPadding: Int = if (landscape) 0 else ViewUtils.dpToPx(requireContext(), 10.0f)
        mBinding.tvPointA.setPadding(0, topPadding, endPadding, 0)
        mBinding.tvPointB.setPadding(0, topPadding, endPadding, 0)
        // The larger of the status and navigation bar heights. In landscape it pads both sides so
        // content clears either bar.
        val barHeight: Int = if (ScreenUtils.getStatusBarHeight(requireContext()) > ScreenUtils.getNavigationBarHeight(requireContext())) ScreenUtils.getStatusBarHeight(requireContext()) else ScreenUtils.getNavigationBarHeight(requireContext())
        val bottomPadding: Int = if (landscape) ViewUtils.dpToPx(requireContext(), 15.0f) else ViewUtils.dpToPx(requireContext(), 38.0f)
        val rootTopPadding: Int = if (landscape) ViewUtils.dpToPx(requireContext(), 15.0f) else ViewUtils.dpToPx(requireContext(), 23.0f)
        // Portrait uses no side padding. Landscape pads both sides by barHeight.
        val leftPadding: Int = if (!landscape) 0 else barHeight
        val rightPadding: Int = if (!landscape) 0 else barHeight
        mBinding.root.setPadding(leftPadding, rootTopPadding, rightPadding, bottomPadding)
        mBinding.seekBar.setProgressDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ab_seek_bar_progress))
        mBinding.btnPointA.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bg_ab_button))
        mBinding.btnPointB.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bg_ab_button))
        // If there is no helper or no current media, the labels keep their layout text and the
        // cycle state is left as it was.
        val abCycleHelper = AbCycleHelper.getInstance()
        abCycleHelper?.also { cycleHelper ->
            playHelper.currentMedia()?.also {
                // The pattern comes from the duration, so every label uses the same format.
                val timePattern = TimeFormatUtils.getTimePattern(it.getDuration())
                if (cycleHelper.isPointASet()) {
                    mBinding.tvPointA.text = TimeFormatUtils.formatTime(cycleHelper.getPointA().toLong(), timePattern)
                } else {
                    mBinding.tvPointA.text = "A"
                }
                if (cycleHelper.isPointBSet()) {
                    mBinding.tvPointB.text = TimeFormatUtils.formatTime(cycleHelper.getPointB().toLong(), timePattern)
                } else {
                    mBinding.tvPointB.text = "B"
                }
                mBinding.abProgressView.setPointA(cycleHelper.isPointASet(), cycleHelper.getPointAPercent())
                mBinding.abProgressView.setPointB(cycleHelper.isPointBSet(), cycleHelper.getPointBPercent())
                // The cycle counts as enabled only when both points are set, and the clear
                // button's tint and background follow that state.
                cycleHelper.setCycleEnabled(cycleHelper.isPointASet() && cycleHelper.isPointBSet())
                mBinding.btnClear.setImageTintList(ContextCompat.getColorStateList(requireContext(), if (cycleHelper.isCycleEnabled()) R.color.ab_clear_enabled else R.color.ab_clear_disabled))
                mBinding.btnClear.setBackground(ContextCompat.getDrawable(requireContext(), if (cycleHelper.isCycleEnabled()) R.drawable.bg_ab_clear_enabled else R.drawable.bg_ab_clear_disabled))
                if (cycleHelper.isCycleEnabled()) {
                    // keep the real end point and let playback run to the end while editing
                    savedProgress = cycleHelper.getPointB()
                    // For example, with B at 90000 and a duration of 180000, savedProgress becomes
                    // 90000 and the helper's B becomes 180000 until onDestroyView restores 90000.
                    cycleHelper.setPointB(it.getDuration().toInt())
                }
            }
        }
        // Each handler is given the binding and the dialog explicitly and reads the seek bar's
        // progress and max at click time.
        mBinding.btnClose.setOnClickListener { handleCancelClick(this) }
        mBinding.btnPointA.setOnClickListener { handleStartClick(mBinding, playHelper, this) }
        mBinding.btnPointB.setOnClickListener { handleEndClick(mBinding, this) }
        mBinding.btnClear.setOnClickListener { handleClearClick(mBinding, this) }
        mBinding.seekBar.setOnSeekBarChangeListener(this)
    }

    private fun handleCancelClick(dialog: ABCycleDialog) {
        dialog.dismiss()
        // The listener is told right after dismissing.
        dialog.listener?.onChanged()
    }

    private fun handleStartClick(binding: DialogAbCycleBinding, playerHelper: PlayerHelper, dialog: ABCycleDialog) {
        val progress = binding.seekBar.progress
        val max = binding.seekBar.max
        AbCycleHelper.getInstance()?.also { cycleHelper ->
            cycleHelper.setMedia(playerHelper.currentMedia())
            if (cycleHelper.isPointBSet()) {
                // point A has to stay before point B
                val endPoint = dialog.savedProgress
                // While the dialog is open, getPointB() may hold the media length, so the stored
                // real end is checked too; an endPoint of 0 means none is stored. For example,
                // with savedProgress 60000, an A at 70000 is rejected with a toast.
                if (progress < cycleHelper.getPointB() && (endPoint == 0 || progress < endPoint)) {
                    cycleHelper.setPointA(progress)
                    cycleHelper.setPointASet(true)
                    // Stores A as a share of max for the progress view's marker.
                    cycleHelper.setPointAPercent(progress, max)
                    val timePattern = TimeFormatUtils.getTimePattern(max.toLong())
                    binding.tvPointA.text = TimeFormatUtils.formatTime(progress.toLong(), timePattern)
                    binding.abProgressView.setPointA(cycleHelper.isPointASet(), cycleHelper.getPointAPercent())
                } else {
                    Toast.makeText(dialog.requireContext(), dialog.getString(R.string.ab_point_a_invalid), Toast.LENGTH_SHORT).show()
                }
            } else {
                // With no B set, any position is accepted as A.
                cycleHelper.setPointASet(true)
                cycleHelper.setPointA(progress)
                cycleHelper.setPointAPercent(progress, max)
                val timePattern = TimeFormatUtils.getTimePattern(max.toLong())
                binding.tvPointA.text = TimeFormatUtils.formatTime(progress.toLong(), timePattern)
                binding.abProgressView.setPointA(cycleHelper.isPointASet(), cycleHelper.getPointAPercent())
            }
        }
    }

    private fun handleEndClick(binding: DialogAbCycleBinding, dialog: ABCycleDialog) {
        val progress = binding.seekBar.progress
        val max = binding.seekBar.max
        AbCycleHelper.getInstance()?.also { cycleHelper ->
            if (cycleHelper.isPointASet()) {
                // B must come strictly after A. A tap at the same position as A is rejected.
                if (progress <= cycleHelper.getPointA()) {
                    Toast.makeText(dialog.requireContext(), dialog.getString(R.string.ab_point_b_invalid), Toast.LENGTH_SHORT).show()
                } else {
                    cycleHelper.setPointBSet(true)
                    // The chosen end goes to savedProgress and the helper's B is set to max, so
                    // playback can run past it while the dialog is open. The percent and the label
                    // still use the chosen position.
                    dialog.savedProgress = progress
                    cycleHelper.setPointB(max)
                    cycleHelper.setPointBPercent(progress, max)
                    val timePattern = TimeFormatUtils.getTimePattern(max.toLong())
                    binding.tvPointB.text = TimeFormatUtils.formatTime(progress.toLong(), timePattern)
                    binding.abProgressView.setPointB(cycleHelper.isPointBSet(), cycleHelper.getPointBPercent())
                    cycleHelper.setPointsUpdated(true)
                    // Unless the helper asks to keep the dialog, it closes with a confirmation
                    // toast.
                    if (!cycleHelper.shouldKeepDialog()) {
                        dialog.dismiss()
                        Toast.makeText(dialog.requireContext(), dialog.getString(R.string.ab_cycle_started), Toast.LENGTH_SHORT).show()
                    }
                    cycleHelper.setCycleEnabled(cycleHelper.isPointASet() && cycleHelper.isPointBSet())
                    dialog.listener?.onChanged()
                }
            } else {
                // no start point yet: cycle from the beginning
                cycleHelper.setPointASet(true)
                cycleHelper.setPointA(0)
                cycleHelper.setPointAPercent(0, max)
                cycleHelper.setPointBSet(true)
                // For example, tapping B at 45000 with no A gives A = 0, savedProgress = 45000 and
                // the helper's B = max, with labels 00:00 and 00:45.
                dialog.savedProgress = progress
                cycleHelper.setPointB(max)
                cycleHelper.setPointBPercent(progress, max)
                val timePattern = TimeFormatUtils.getTimePattern(max.toLong())
                binding.tvPointA.text = TimeFormatUtils.formatTime(0L, timePattern)
                binding.tvPointB.text = TimeFormatUtils.formatTime(progress.toLong(), timePattern)
                binding.abProgressView.setPointA(cycleHelper.isPointASet(), cycleHelper.getPointAPercent())
                binding.abProgressView.setPointB(cycleHelper.isPointBSet(), cycleHelper.getPointBPercent())
                cycleHelper.setPointsUpdated(true)
                if (!cycleHelper.shouldKeepDialog()) {
                    dialog.dismiss()
                    Toast.makeText(dialog.requireContext(), dialog.getString(R.string.ab_cycle_started), Toast.LENGTH_SHORT).show()
                }
                cycleHelper.setCycleEnabled(cycleHelper.isPointASet() && cycleHelper.isPointBSet())
                dialog.listener?.onChanged()
            }
        }
    }

    /**
     * Does nothing unless a cycle is enabled. Resetting savedProgress keeps onDestroyView from
     * writing an old end point back after the clear.
     */
    private fun handleClearClick(binding: DialogAbCycleBinding, dialog: ABCycleDialog) {
        val cycleHelper = AbCycleHelper.getInstance()
        if (cycleHelper != null && cycleHelper.isCycleEnabled()) {
            cycleHelper.clear()
            dialog.savedProgress = 0
            binding.abProgressView.setPointA(cycleHelper.isPointASet(), cycleHelper.getPointAPercent())
            binding.abProgressView.setPointB(cycleHelper.isPointBSet(), cycleHelper.getPointBPercent())
            binding.tvPointA.text = "A"
            binding.tvPointB.text = "B"
            // The tint and background are read after clear(), so they show the state that clear()
            // leaves behind.
            binding.btnClear.setImageTintList(ContextCompat.getColorStateList(dialog.requireContext(), if (cycleHelper.isCycleEnabled()) R.color.ab_clear_enabled else R.color.ab_clear_disabled))
            binding.btnClear.setBackground(ContextCompat.getDrawable(dialog.requireContext(), if (cycleHelper.isCycleEnabled()) R.drawable.bg_ab_clear_enabled else R.drawable.bg_ab_clear_disabled))
            dialog.listener?.onChanged()
            dialog.dismiss()
            Toast.makeText(dialog.requireContext(), dialog.getString(R.string.ab_cycle_cleared), Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateProgress(progress: Int, duration: Int) {
        // Max is set before progress because SeekBar clamps progress to its current max.
        mBinding.seekBar.max = duration
        mBinding.seekBar.progress = progress
        val timePattern = TimeFormatUtils.getTimePattern(duration.toLong())
        mBinding.tvCurrentTime.text = TimeFormatUtils.formatTime(progress.toLong(), timePattern)
        mBinding.tvDuration.text = TimeFormatUtils.formatTime(duration.toLong(), timePattern)
    }

    /**
     * Reposts itself every 1000 ms whether or not media is loaded. Positions are read only while
     * no drag is in progress.
     */
    private val updateProgressAction = object : Runnable {
        override fun run() {
            val playHelper = PlayerHelper.getInstance(requireContext().applicationContext)
            playHelper.currentMedia()?.also {
                if (!tracking) {
                    updateProgress(playHelper.currentPosition(), it.getDuration().toInt())
                }
            }
            handler.postDelayed(this, 1000L)
        }
    }

    /**
     * Only user drags refresh the labels here. The programmatic setProgress in updateProgress
     * reports fromUser as false, so it does not loop back.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser && seekBar != null) {
            updateProgress(progress, seekBar.max)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        tracking = true
    }

    /**
     * Implemented by the host to react when the points change or the dialog closes.
     */
    interface CycleChangeListener {
        fun onChanged()
    }
}
