/*
 * Base launch screen that can show a privacy-consent layout, sets up ads and then opens the app's
 * main activity. onCreate decides whether to use the privacy layout, makes the window draw edge to
 * edge, records permission and consent state, runs the subclass's initSdk, initializes AdManager
 * and hands off to LaunchUtils.init with a LaunchCallback. On the consent layout, the start button
 * is enabled only while the checkbox is checked. Pressing it clears the privacy flag and then
 * either goes through handleStart to show an ad or opens main directly.
 */
package net.fenvaro.android.xmlparser.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import kx.music.equalizer.player.R;

import net.fenvaro.android.xmlparser.LaunchUtils;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.ads.AdManager;

public abstract class AbstractLaunchActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Passed to AdManager.init as its splash-ad flag.
     */
    protected boolean showSplashAd = true;
    protected long splashDelayMs = 2500;
    protected long countdownIntervalMs = 1000;
    /**
     * Style value handed to AdManager.init.
     */
    protected int adStyle = 4;

    private boolean permissionsGranted;
    /**
     * Set once in onCreate from isConsentRequired.
     */
    boolean consentRequired;

    protected LinearLayout privacyLayout;
    protected AppCompatCheckBox privacyCheckBox;
    protected Button startButton;
    protected RelativeLayout container;

    /**
     * Not assigned in this class; onDestroy cancels it if it has been set.
     */
    CountDownTimer splashTimer;

    /**
     * When permissionsGranted (the result of checkPermissions) is true, main launches first and
     * this screen finishes right after the ad call, otherwise AdConsentCallback handles the rest.
     */
    final void handleStart() {
        if (permissionsGranted) {
            launchMain();
            boolean shown = AdManager.getInstance().showAd();
            AdManager.getInstance().setAdShown(shown);
            finish();
        } else {
            // Without the permissions, main is not launched here and this screen stays open;
            // whether the ad was shown is still recorded.
            boolean shown = AdManager.getInstance().showAdWithCallback(new AdConsentCallback(this));
            AdManager.getInstance().setAdShown(shown);
        }
    }

    protected void launchMain() {
        startActivity(new Intent(this, getMainActivityClass()));
        overridePendingTransition(0, 0);
    }

    /**
     * Returns true when no permissions are listed or the device is below Android 6, where runtime
     * grants do not apply; otherwise returns false at the first permission that is not granted.
     */
    protected boolean checkPermissions() {
        String[] permissions = getPermissions();
        if (permissions != null && permissions.length != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher tap that only brings an existing task to the front finishes this instance, so
        // the launch screen is not shown again over the running app.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                finish();
                return;
            }
        }

        // When the privacy policy is not needed, no layout is set and initViews is skipped, so the
        // view fields stay null and no click handlers are wired.
        boolean showPrivacyPolicy = LaunchUtils.shouldShowPrivacyPolicy(this);
        if (showPrivacyPolicy) {
            setContentView(getLayoutId());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The layout draws behind a transparent navigation bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
            // Display-cutout mode first exists in Android 9; short edges lets content extend into
            // the notch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                this.getWindow().setAttributes(lp);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Stored once here; handleStart reads this value rather than checking the permissions
        // again.
        permissionsGranted = checkPermissions();
        // When consent is required, onClick skips the ad and launches main directly.
        consentRequired = isConsentRequired();
        initSdk();

        // showAds comes from the subclass, while the splash flag and the style come from fields
        // that subclasses may change.
        AdManager.getInstance().init(this, adStyle, showSplashAd, showAds());

        if (showPrivacyPolicy) {
            initViews();
        }
        LaunchUtils.init(this, new LaunchCallback(this, showPrivacyPolicy));
    }

    protected void initViews() {
        container = findViewById(R.id.container);
        privacyLayout = findViewById(R.id.ll_privacy);
        privacyCheckBox = findViewById(R.id.cb_privacy);
        TextView privacyPolicy = findViewById(R.id.tv_privacy_policy);
        startButton = findViewById(R.id.btn_start);

        privacyLayout.setOnClickListener(this);
        startButton.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        privacyCheckBox.setOnCheckedChangeListener(this);

        // The unchecked entry comes first because ColorStateList uses the first state set that
        // matches; a negative attribute means that state must be absent.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.splashCheckBoxUnCheckColor),
                ContextCompat.getColor(this, R.color.splashCheckBoxCheckColor)
        };

        ColorStateList stateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(privacyCheckBox, stateList);
        // Matches the start button's enabled state to the checkbox's initial state, since
        // onCheckedChanged only fires on later changes.
        startButton.setEnabled(privacyCheckBox.isChecked());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            // Immersive sticky with hidden navigation and status bars, reapplied each time focus
            // returns because the system can restore the bars.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.splashTimer != null) {
            this.splashTimer.cancel();
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_privacy) {
            startButton.setEnabled(isChecked);
            if (isChecked) {
                startButton.setTextColor(ContextCompat.getColor(this, R.color.splashButtonTextColor));
            } else {
                startButton.setTextColor(ContextCompat.getColor(this, R.color.splashButtonDisableTextColor));
            }
        }

    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            // Stores false for the privacy-policy flag before leaving, whichever path follows.
            LaunchUtils.setShowPrivacyPolicy(this, false);
            // The ad path runs only when consent is not required and AdManager reports an ad
            // available; otherwise main opens at once and this screen finishes.
            if (!this.consentRequired && AdManager.getInstance().isAdAvailable()) {
                this.handleStart();
            } else {
                this.launchMain();
                this.finish();
            }
        } else if (v.getId() == R.id.ll_privacy) {
            // Tapping anywhere on the privacy row toggles the box, which in turn triggers
            // onCheckedChanged.
            this.privacyCheckBox.toggle();
        } else if (v.getId() == R.id.tv_privacy_policy) {
            // A failure to start the privacy screen is printed and otherwise ignored.
            try {
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("privacy_url", "http://docs.example/protocol/privacy.txt");
                this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    protected abstract Class getMainActivityClass();

    /**
     * Subclasses may return another layout; it is applied only when the privacy policy is to be
     * shown.
     */
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    protected abstract String[] getPermissions();

    protected abstract void initSdk();

    protected abstract boolean showAds();

    protected abstract boolean isConsentRequired();
}
