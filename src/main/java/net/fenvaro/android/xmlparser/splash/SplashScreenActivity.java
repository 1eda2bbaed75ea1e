/*
 * Runs the same two-mode splash flow as a standalone activity, configured entirely by intent
 * extras that each have a built-in default. splash_type 0, which is also the default, gives the
 * full-screen fade-in with a start button and privacy checkbox; other values give a centered
 * dialog window that is revealed after the privacy agreement. Both exits, the start button and a
 * rejected dialog agreement, set RESULT_OK and finish with no transition, so a caller cannot tell
 * them apart by result code. The two animations are kept in fields so onDestroy can cancel them.
 */
package net.fenvaro.android.xmlparser.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

public class SplashScreenActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PrivacyAgreementListener {

    private ImageView topImage;
    private RelativeLayout rootLayout;
    private ImageView appNameImage;
    private LinearLayout contentLayout;
    private AppCompatCheckBox privacyCheckBox;
    private TextView privacyText;
    private TextView privacyPolicyText;
    /**
     * Paired by index with the colors array: entry 0 matches an unchecked box and entry 1 any
     * enabled box, and the first match wins, so a checked, enabled box takes the checked color.
     */
    private int[][] stateColorStates = new int[2][];

    LinearLayout privacyLayout;
    Button startButton;

    /**
     * Set by showButtons and kept only so onDestroy can cancel it.
     */
    private Animation buttonAnimation;
    private AlphaAnimation fadeAnimation;
    private int splashType;
    /**
     * Last agreement result, read by onBackPressed.
     */
    boolean privacyAccepted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // The type is read first because the theme and window size must be set before
        // super.onCreate and setContentView.
        splashType = intent.getIntExtra("splash_type", 0);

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
            // On API 21 and up the layout extends under a colored navigation bar; API 19 and 20
            // use the translucent-navigation flag instead.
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

        // Every extra read below falls back to the default shown when the caller did not supply
        // it.
        appNameImage.setVisibility(getIntent().getBooleanExtra("splash_app_name_visibility", true) ? View.VISIBLE : View.GONE);
        appNameImage.setImageResource(getIntent().getIntExtra("splash_app_name_resource", R.drawable.ic_app_name));

        startButton.setBackgroundResource(getIntent().getIntExtra("splash_button_bg_resource", R.drawable.drawable_splash_dialog_start_button));
        startButton.setTextColor(getIntent().getIntExtra("splash_button_text_color", Color.WHITE));

        privacyText.setTextColor(getIntent().getIntExtra("splash_agree_text_color", Color.WHITE));
        privacyPolicyText.setTextColor(getIntent().getIntExtra("splash_privacy_text_color", ContextCompat.getColor(this, R.color.splashPrivacyTextColor)));

        stateColorStates[0] = new int[]{-android.R.attr.state_checked};
        stateColorStates[1] = new int[]{android.R.attr.state_enabled};

        // Each checkbox color falls back to its resource on its own, so one can be set without the
        // other.
        int[] colors = {getIntent().getIntExtra("splash_check_box_unchecked_color", ContextCompat.getColor(this, R.color.splashCheckBoxUnCheckColor)),
                getIntent().getIntExtra("splash_check_box_checked_color", ContextCompat.getColor(this, R.color.splashCheckBoxCheckColor))};

        ColorStateList colorStateList = new ColorStateList(stateColorStates, colors);
        // The button starts disabled unless the box is already checked; onCheckedChanged keeps it
        // in step from then on.
        startButton.setEnabled(privacyCheckBox.isChecked());

        CompoundButtonCompat.setButtonTintList(privacyCheckBox, colorStateList);

        if (splashType == 0) {
            rootLayout = findViewById(R.id.rl_content_layout);
            topImage = findViewById(R.id.iv_splash_top);
            privacyLayout = findViewById(R.id.ll_privacy);
            rootLayout.setBackgroundResource(getIntent().getIntExtra("splash_bg_resource", R.drawable.drawable_splash_bg));
            topImage.setVisibility(getIntent().getBooleanExtra("splash_top_visibility", true) ? View.VISIBLE : View.GONE);
            topImage.setBackgroundResource(getIntent().getIntExtra("splash_top_resource", R.drawable.ic_splash_top));
            // Fades both images from transparent to opaque over 2500 ms at a constant rate, using
            // one shared instance.
            fadeAnimation = new AlphaAnimation(0.f, 1.f);
            fadeAnimation.setDuration(2500);
            fadeAnimation.setInterpolator(new LinearInterpolator());
            fadeAnimation.setAnimationListener(new SplashScreenAnimationListener(this));
            topImage.startAnimation(fadeAnimation);
            appNameImage.startAnimation(fadeAnimation);
        } else {
            // Content stays hidden until onAgreementResult, which this activity receives as the
            // listener passed to checkPrivacy.
            contentLayout = findViewById(R.id.ll_content_layout);
            contentLayout.setBackgroundResource(getIntent().getIntExtra("splash_bg_resource", R.drawable.drawable_splash_bg));
            contentLayout.setVisibility(View.GONE);
            LaunchUtils.checkPrivacy(this, this);
        }

        privacyText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        startButton.setOnClickListener(this);
        privacyCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Needs full-screen mode because privacyLayout is assigned only there. The guard makes repeat
     * calls do nothing once both views are visible.
     */
    final void showButtons() {
        if (startButton.getVisibility() != View.VISIBLE && privacyLayout.getVisibility() != View.VISIBLE) {
            if (LaunchUtils.shouldShowPrivacyPolicy(this)) {
                startButton.setVisibility(View.VISIBLE);
                privacyLayout.setVisibility(View.VISIBLE);

                buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
                startButton.startAnimation(buttonAnimation);
                privacyLayout.startAnimation(buttonAnimation);
            }
        }
    }

    /**
     * Back is swallowed unless the policy is pending and was accepted, in which case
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
            // Both colors default to white, so without extras the text color stays the same when
            // the box is toggled.
            startButton.setTextColor(isChecked ?
                    getIntent().getIntExtra("splash_button_text_color", Color.WHITE) :
                    getIntent().getIntExtra("splash_button_disable_text_color", Color.WHITE));
        }
    }

    @Override
    public void onClick(View v) {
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
            // The flags are written first, then RESULT_OK is set before finish so the caller
            // receives it; calling overridePendingTransition right after finish turns off the exit
            // animation.
            LaunchUtils.setShowFirstTime(this, getIntent().getBooleanExtra("splash_show_first_time", false));
            LaunchUtils.setShowPrivacyPolicy(this, false);
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Accepted in full-screen mode shows the buttons, rejected in dialog mode ends with RESULT_OK,
     * and accepted in dialog mode reveals the content; a full-screen rejection only records the
     * result.
     */
    @Override
    public void onAgreementResult(boolean accept) {
        privacyAccepted = accept;
        if (accept && splashType == 0) {
            showButtons();
        } else if (!accept && splashType == 1) {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(0, 0);
        } else if (accept && splashType == 1) {
            // contentLayout is assigned only in dialog mode.
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either animation can be null if its mode or step never ran; both are cancelled and their
        // references dropped.
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
        if (buttonAnimation != null) {
            buttonAnimation.cancel();
            buttonAnimation = null;
        }
    }
}
