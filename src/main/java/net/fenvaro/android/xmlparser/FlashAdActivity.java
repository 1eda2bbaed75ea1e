/*
 * Full-screen ad screen that shows the bitmap prepared in LaunchUtils, scaled to the screen width,
 * with a clickable image and a skip label that counts down from skipCount. If no bitmap is
 * available, the activity finishes at once. The countdown runs on a background thread through
 * CountdownRunnable, with CountdownHandler holding a reference to this activity.
 */
package net.fenvaro.android.xmlparser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import kx.music.equalizer.player.R;

@SuppressLint("NewApi")
public class FlashAdActivity extends Activity {

	String adLink;
	Bitmap adBitmap;

	int skipCount = 8;
	TextView skipView;

	Handler handler = new CountdownHandler(this);

	/**
	 * Empty override, so the back key does nothing while this screen is shown.
	 */
	@Override
	public void onBackPressed() {
	}

	public void updateSkipText(int count) {
		skipView.setText("Skip Ad " + count);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.flash_layout);
		adLink  = LaunchUtils.adLink;
		adBitmap = LaunchUtils.adBitmap;
		if (adBitmap != null) {
				ImageView adImg = findViewById(R.id.adview_img);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Scales relative to a 720-pixel-wide layout: on a 1080-pixel screen, multiple is
				// 1.5, so a 480-wide image becomes 720 wide.
				float multiple = dm.widthPixels / 720f;
				Matrix matrix = new Matrix();
				matrix.postScale(multiple, multiple);

				adBitmap = Bitmap.createBitmap(adBitmap, 0, 0, adBitmap.getWidth(), adBitmap.getHeight(), matrix, true);
				adImg.setImageBitmap(adBitmap);
				adImg.setOnClickListener(new AdClickListener(this));

				skipView = findViewById(R.id.skip);
				skipView.setOnClickListener(new SkipClickListener(this));
				updateSkipText(skipCount);

				Thread thread = new Thread(new CountdownRunnable(this), "\u200bnet.fenvaro.android.xmlparser.FlashAdActivity");
				thread.start();
		} else {
			finish();
		}
	}

}
