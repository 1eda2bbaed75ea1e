/*
 * Runs the player's settings screen. onCreate inflates the layout, puts PlayerSettingsFragment
 * into the prefs container, wires the back button and sets up the banner ad and gift switch
 * according to AdSettings. It then registers stateReceiver for the back broadcast and for
 * play-state changes. That receiver either closes the screen with a slide-down animation or
 * refreshes the marquee's play indicator from MusicService.instance. onDestroy unregisters the
 * receiver and releases the gift view, ad view and ad container before handing over to the
 * superclass.
 */
package kx.music.equalizer.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.fenvaro.marquee.MarqueeUtils;
import com.fenvaro.marquee.MarqueeWindowUtils;
import com.google.android.gms.ads.AdView;

import app.equalizer.play.PlayerSettingsFragment;

import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.m.AdSettings;
import kx.music.equalizer.player.util.Logger;

import net.fenvaro.android.xmlparser.PromotionUtils;
import net.fenvaro.android.xmlparser.ads.BannerAdManager;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Settings screen that hosts PlayerSettingsFragment, a marquee header, a banner ad and a gift switch,
 * and closes on a "gotoback" broadcast.
 */
public class SettingsActivity extends MyActivityGroup
{
	private MarqueeSweepGradientView marqueeView;
	private LinearLayout adContainer;
	private AdView adView;
	private ImageView backButton;
	private GiftSwitchView giftSwitchView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		MarqueeWindowUtils.setup(this, true);
		setContentView(R.layout.settings_activity);

		giftSwitchView = findViewById(R.id.gift_switch_view);
		backButton = findViewById(R.id.back_btn);
		marqueeView = findViewById(R.id.marquee_view);

		// The fragment replaces whatever the prefs container holds. commitAllowingStateLoss does
		// not throw if the activity's state has already been saved, but the transaction may then
		// be lost on restore.
		getFragmentManager().beginTransaction().replace(R.id.prefs_content_ll, new PlayerSettingsFragment()).commitAllowingStateLoss();

		// Both calls rely on the views looked up above. initAds also touches giftSwitchView, so
		// the lookups must come first.
		setupBackButton();
		initAds();

		IntentFilter filter = new IntentFilter();
		filter.addAction("kx.music.equalizer.player.gotoback");
		filter.addAction(MusicService.PLAYSTATE_CHANGED);
		try
		{
			// A failed registration is only logged; onDestroy then tolerates the matching
			// unregister failure the same way.
			// From Android 14 on, a receiver of the program's own broadcasts must say it is not exported.
			if (Build.VERSION.SDK_INT >= 33) registerReceiver(stateReceiver, filter, RECEIVER_NOT_EXPORTED);
			else registerReceiver(stateReceiver, filter);
		}
		catch (Throwable e)
		{
			Logger.log("", "Error##" + e.getMessage());
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			unregisterReceiver(stateReceiver);
		}
		catch (Throwable e)
		{
			Logger.log("", "Error##" + e.getMessage());
		}

		if (giftSwitchView != null)
		{
			giftSwitchView.release();
		}
		if (adView != null)
		{
			// The ad view is destroyed and then nulled, so a repeated cleanup skips it.
			adView.destroy();
			adView = null;
		}
		if (adContainer != null)
		{
			adContainer.removeAllViews();
			adContainer = null;
		}
		super.onDestroy();
	}
	
	BroadcastReceiver stateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			// Intents without an action are ignored rather than compared.
			if (action == null) return;
			if (action.equals("kx.music.equalizer.player.gotoback"))
			{
				finish();
				// An enter animation of 0 leaves the screen underneath still, while this one
				// slides out toward the bottom.
				overridePendingTransition(0, R.anim.slide_out_to_bottom);
			}
			else if (action.equals(MusicService.PLAYSTATE_CHANGED))
			{
				// Playing is reported only when the service instance exists and says it is
				// playing, so a null instance shows as paused.
				if (null != marqueeView) MarqueeUtils.updatePlayState(SettingsActivity.this, marqueeView, (null != MusicService.instance && MusicService.instance.isPlaying()));
			}
		};
	};
	
	/**
	 * When banners are disabled, adView stays null and onDestroy skips destroying it. The gift
	 * switch is made visible only when it is not hidden; otherwise it keeps the visibility set in
	 * the layout.
	 */
	private void initAds()
	{
		adContainer = findViewById(R.id.ad_layout);
		if (AdSettings.isBannerEnabled())
		{
			adView = BannerAdManager.getInstance().createBannerAd(this, adContainer);
		}
		if (!AdSettings.isGiftHidden())
		{
			giftSwitchView.setVisibility(View.VISIBLE);
			PromotionUtils.setupGiftSwitch(this, giftSwitchView);
		}
	}
	
	private void setupBackButton()
	{
		// Does the same as the gotoback broadcast: finish with the slide-down exit.
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
				overridePendingTransition(0, R.anim.slide_out_to_bottom);
			}
		});
	}
	
	/**
	 * Empties and hides the container but keeps both references. onDestroy therefore still
	 * destroys adView and clears the container.
	 */
	public void clearAdContainer()
	{
		if (adContainer != null)
		{
			adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
		}
	}
}
