/*
 * Shows an about screen whose buttons share the app, open the fb_link page or the store listing,
 * or compose an email, and most taps are logged through an analytics logger built on first use.
 * onCreate applies the theme, inflates the binding, fills the version text and wires the buttons
 * last, since the listeners need the binding. Any touch that reaches the activity itself closes
 * the screen.
 */
package com.cylerex.skradio.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cylerex.atradio.R;
import com.cylerex.skradio.binding.AboutBinding;
import com.cylerex.skradio.platform.analytics.AnalyticsLogger;
import com.cylerex.skradio.platform.analytics.AnalyticsLoggerFactory;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.utils.ThemeUtils;

public class AboutActivity extends AppCompatActivity {

    private AboutBinding binding;
    private AnalyticsLogger component;

    /**
     * Built on the first call and reused after that, so the factory runs at most once per activity
     * instance.
     */
    private AnalyticsLogger getComponent() {
        if (component == null) {
            component = new AnalyticsLoggerFactory().createLogger(this);
        }
        return component;
    }

    /**
     * Must run after the binding is inflated in onCreate; each button is routed to one of the
     * public handlers below.
     */
    private void setupClickListeners(){
        binding.shareButton.setOnClickListener(this::onClickShareApp);
        binding.facebookButton.setOnClickListener(this::onClickGoToFacebook);
        binding.storeButton.setOnClickListener(this::onClickGoToStore);
        binding.emailButton.setOnClickListener(this::onClickSendGenericMail);
    }

    //********** MAIN VIEW CLICKS AND ACTIONS **********//

    public void onClickGoToFacebook(View view) {
        getComponent().logEvent(this, "go_to_fb_page");
        Intent openFacebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fb_link)));
        startActivity(openFacebookIntent);
    }

    public void onClickGoToStore(View view) {
        getComponent().logEvent(this, "go_to_store");
        Intent openStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getStoreUrl(this)));
        startActivity(openStoreIntent);
    }

    public void onClickSendGenericMail(View view) {
        // Unlike the other handlers this logs no event; the subject is the app name followed by
        // the hard-coded version in parentheses.
        AppUtils.sendEmail(this, getString(R.string.app_name) + " (7.7)", getString(R.string.email_message), getString(R.string.send_via_email));
    }

    public void onClickShareApp(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The store URL comes after a blank line, so the shared text ends with the link.
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "\n\n" + AppUtils.getStoreUrl(this));
        startActivity(Intent.createChooser(share,  getString(R.string.share_via)));
        // Logged after the chooser is started, so the event records that the chooser opened, not
        // that a share finished.
        getComponent().logEvent(this, "shared_app");
    }

    //********** LIFECYCLE **********//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before inflation so the inflated views pick up its attributes.
        ThemeUtils.applyTheme(this);
        binding = AboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        binding.versionText.setText("7.7");
        // This is the only place the button is made visible, and only when fb_link is a non-empty
        // string.
        if (!TextUtils.isEmpty(getString(R.string.fb_link))){
            binding.facebookButton.setVisibility(View.VISIBLE);
        }
        AppConstants.setupWindow(getWindow(), getApplicationContext());
        setupClickListeners();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by a child view reach onTouchEvent, so tapping anywhere outside the
        // buttons closes the screen.
        this.finish();
        return super.onTouchEvent(event);
    }
}
