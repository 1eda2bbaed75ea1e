/*
 * Runs a splash screen whose look comes from a SplashConfig supplied by a subclass, in one of two
 * modes. splashType 0 shows a full-screen layout that fades in its images and then reveals a start
 * button and a privacy checkbox. Any other value shows a centered, dialog-sized window whose
 * content stays hidden until the privacy agreement result arrives. The checkbox gates the start
 * button, and either the start button or a rejected dialog agreement hands control to the subclass
 * through proceedToMain.
 */
package net.fenvaro.android.xmlparser.splash;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import kx.music.equalizer.player.R;

import net.fenvaro.android.xmlparser.LaunchUtils;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.listener.PrivacyAgreementListener;

public abstract class AbstractSplashActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PrivacyAgreementListener {

    private ImageView topImage;
    private RelativeLayout rootLayout;
    private ImageView appNameImage;
    private LinearLayout contentLayout;
    private AppCompatCheckBox privacyCheckBox;
    private TextView privacyText;
    private TextView privacyPolicyText;
    /**
     * Selector states paired by index with the tint colors built in onCreate: entry 0 matches an
     * unchecked box and entry 1 matches any enabled box. Because the first match wins, a checked,
     * enabled box gets the checked color.
     */
    private int[][] stateColorStates = new int[2][];
    /**
     * Package-visible, so classes in this package can reach it; it is looked up only in
     * full-screen mode and stays null otherwise.
     */
    LinearLayout privacyLayout;
    Button startButton;
    SplashConfig config;
    private int splashType;
    /**
     * Last value passed to onAgreementResult, read by onBackPressed.
     */
    boolean privacyAccepted;

    /**
     * Called when the splash is done, either after the start button writes the launch flags or at
     * once when a dialog-mode agreement is rejected.
     */
    protected abstract void proceedToMain();

    /**
     * Called first in onCreate, before super.onCreate, so it must not rely on views or on anything
     * super.onCreate sets up.
     */
    protected abstract SplashConfig createSplashConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        config = createSplashConfig();
        splashType = config.getSplashType();

        // The theme and window size must be set before super.onCreate and setContentView to take
        // effect; any non-zero type gets a wrap-content window centered on screen.
        if (splashType == 0)
            setTheme(R.style.system_splash);
        else {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);
        }

        super.onCreate(savedInstanceState);

        setContentView(splashType == 0 ? R.layout.layout_splash_fullscreen : R.layout.layout_splash_dialog);

        // set navigation bar translucent
        if (splashType == 0) {
            // On API 21 and up the layout extends under the navigation bar and the bar gets its
            // own color; API 19 and 20 fall back to the translucent-navigation flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(0x4D212121);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

        appNameImage = findViewById(R.id.iv_app_name);
        privacyCheckBox = findViewById(R.id.cb_privacy);
        privacyText = findViewById(R.id.tv_privacy);
        privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        startButton = findViewById(R.id.btn_start);

        appNameImage.setVisibility(config.isAppNameVisible() ? View.VISIBLE : View.GONE);
        appNameImage.setImageResource(config.getAppNameResource());

        startButton.setBackgroundResource(config.getButtonBgResource());
        startButton.setTextColor(config.getButtonTextColor());

        privacyText.setTextColor(config.getAgreeTextColor());
        // -1 means unset and selects the resource color; opaque white is also -1 as an int, so it
        // takes the same fallback.
        privacyPolicyText.setTextColor(config.getPrivacyTextColor() == -1 ? ContextCompat.getColor(this, R.color.splashPrivacyTextColor) : config.getPrivacyTextColor());

        stateColorStates[0] = new int[]{-android.R.attr.state_checked};
        stateColorStates[1] = new int[]{android.R.attr.state_enabled};

        int[] colors;
        // If either checkbox color is unset, both fall back, so setting only one has no effect.
        if (config.getCheckBoxCheckedColor() == -1 || config.getCheckBoxUncheckedColor() == -1)
            colors = new int[]{ContextCompat.getColor(this, R.color.splashCheckBoxUnCheckColor),
                    ContextCompat.getColor(this, R.color.splashCheckBoxCheckColor)};
        else
            colors = new int[]{config
                    .getCheckBoxUncheckedColor(),
                    config
                            .getCheckBoxCheckedColor()
            };

        ColorStateList colorStateList = new ColorStateList(stateColorStates, colors);
        // The button starts enabled only if the box is already checked; after that
        // onCheckedChanged keeps it in step, and the disabled text color is applied only once the
        // box changes.
        startButton.setEnabled(privacyCheckBox.isChecked());

        CompoundButtonCompat.setButtonTintList(privacyCheckBox, colorStateList);

        if (splashType == 0) {
            rootLayout = findViewById(R.id.rl_content_layout);
            topImage = findViewById(R.id.iv_splash_top);
            privacyLayout = findViewById(R.id.ll_privacy);
            rootLayout.setBackgroundResource(config.getBgResource());
            topImage.setVisibility(config.isTopVisible() ? View.VISIBLE : View.GONE);
            topImage.setBackgroundResource(config.getTopResource());
            // One shared AlphaAnimation fades both images from transparent to opaque over 2500 ms
            // at a constant rate.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
            alphaAnimation.setDuration(2500);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setAnimationListener(new AbstractSplashAnimationListener(this));
            topImage.startAnimation(alphaAnimation);
            appNameImage.startAnimation(alphaAnimation);
        } else {
            // Content stays hidden while this activity is registered as the agreement listener, so
            // onAgreementResult decides whether the content appears or the splash ends.
            contentLayout = findViewById(R.id.ll_content_layout);
            contentLayout.setBackgroundResource(config.getBgResource());
            contentLayout.setVisibility(View.GONE);
            LaunchUtils.checkPrivacy(this, this);
        }

        privacyText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        startButton.setOnClickListener(this);
        privacyCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Needs full-screen mode because privacyLayout is null otherwise. The visibility guard makes
     * repeat calls do nothing, and nothing is shown when LaunchUtils reports that the policy need
     * not be shown.
     */
    final void showButtons() {
        if (startButton.getVisibility() != View.VISIBLE && privacyLayout.getVisibility() != View.VISIBLE) {
            if (LaunchUtils.shouldShowPrivacyPolicy(this)) {
                startButton.setVisibility(View.VISIBLE);
                privacyLayout.setVisibility(View.VISIBLE);

                Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
                startButton.startAnimation(anim);
                privacyLayout.startAnimation(anim);
            }
        }
    }

    /**
     * Back does nothing unless the policy is still pending and was accepted; in that case
     * finishAffinity closes this activity and those below it that share its affinity.
     */
    @Override
    public void onBackPressed() {
        if (LaunchUtils.shouldShowPrivacyPolicy(this) && privacyAccepted)
            ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_privacy) {
            startButton.setEnabled(isChecked);
            startButton.setTextColor(isChecked ? config.getButtonTextColor() : config.getButtonDisableTextColor());
        }
    }

    @Override
    public void onClick(View v) {
        // Toggling the box fires onCheckedChanged, which updates the button.
        if (v.getId() == R.id.tv_privacy) {
            privacyCheckBox.toggle();
        } else if (v.getId() == R.id.tv_privacy_policy) {
            try {
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("privacy_url", "http://policy.example/protocol/privacy.txt");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_start) {
            // The first-time flag is taken from the config and the privacy flag is cleared, both
            // before proceedToMain runs.
            LaunchUtils.setShowFirstTime(this, config.isShowFirstTime());
            LaunchUtils.setShowPrivacyPolicy(this, false);
            proceedToMain();
        }
    }

    /**
     * Accepted in full-screen mode shows the buttons, rejected in dialog mode ends the splash, and
     * accepted in dialog mode reveals the content. A rejection in full-screen mode, or any type
     * other than 0 or 1, only records the result.
     */
    @Override
    public void onAgreementResult(boolean accept) {
        privacyAccepted = accept;
        if (accept && splashType == 0) {
            showButtons();
        } else if (!accept && splashType == 1) {
            proceedToMain();
        } else if (accept && splashType == 1) {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
