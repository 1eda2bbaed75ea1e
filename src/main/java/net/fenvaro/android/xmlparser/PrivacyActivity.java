/*
 * Shows a policy page by loading the URL passed in the extra into a WebView that fills the screen.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the privacy policy page named by the extra privacy_url. */
public class PrivacyActivity extends AppCompatActivity {

    public static void start(Activity activity, String url) {
        // This is the intended way to open this screen, since the extra key must match the one
        // that onCreate reads.
        activity.startActivity(new Intent(activity, PrivacyActivity.class).putExtra("privacy_url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("privacy_url");
        // With no URL, the WebView is left blank rather than loading anything.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
