/*
 * Shows the song count and shortest length passed in through start. The done action saves that
 * length as the filter, announces it with a broadcast limited to this app's package, and closes
 * the screen. The back control closes the screen without saving.
 */
package com.fenvaro.music.base.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import kx.music.equalizer.player.lrc.SharedPrefsUtil
import musicbase.R

/**
 * The scan's result: how many songs were found at the chosen shortest length. Done keeps that
 * length as the filter and closes the scan screens.
 */
class ScanFilterFolderActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_SONG_COUNT = "song_count"
        const val EXTRA_FILTER_TIME = "filter_time"

        /**
         * Callers pass both values as extras; a missing count reads as 0 below.
         */
        fun start(context: Context, songCount: Int, filterTime: Int) {
            context.startActivity(
                Intent(context, ScanFilterFolderActivity::class.java)
                    .putExtra(EXTRA_SONG_COUNT, songCount)
                    .putExtra(EXTRA_FILTER_TIME, filterTime)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_filter_folder)
        val count = intent.getIntExtra(EXTRA_SONG_COUNT, 0)
        // Without the extra, the saved filter time is shown, and done saves it again unchanged.
        val filterTime = intent.getIntExtra(EXTRA_FILTER_TIME, SharedPrefsUtil.getFilterTime(this))
        findViewById<AppCompatTextView>(R.id.scanResult).text = getString(R.string.scan_result, count, filterTime)
        findViewById<AppCompatTextView>(R.id.scanDone).setOnClickListener {
            SharedPrefsUtil.setFilterTime(this, filterTime)
            // setPackage limits delivery to receivers inside this app's own package.
            sendBroadcast(Intent("scan_filter_update_music").setPackage(packageName))
            finish()
        }
        findViewById<View>(R.id.back).setOnClickListener { finish() }
    }
}
