/*
 * Shows a web page inside the app with a small player bar for the radio stream. On first creation
 * the page URL comes from the launching Intent. Every page start writes the URL into the view
 * model, whose observer shows it in the address text, and the WebView state is saved and restored
 * with the instance state. A MediaConnector to MusicService, connected between onStart and onStop,
 * feeds the title and playback state into the bar and carries stop, play/pause and next taps back
 * to the service. An ad banner is loaded only when the view model says ads are shown.
 */
package com.cylerex.skradio.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Services.MusicService;
import com.cylerex.skradio.Services.browser.MediaConnector;
import com.cylerex.skradio.ViewModel.SearchViewModel;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.utils.ThemeUtils;
import com.cylerex.skradio.platform.ads.AdConsentProviderFactory;
import com.cylerex.skradio.binding.WebViewActivityBinding;

import es.dmoral.toasty.Toasty;

public class WebViewActivity extends AppCompatActivity {

    private WebViewActivityBinding binding;
    private SearchViewModel viewModel;
    private MediaConnector mediaConnector;
    /**
     * Mirrors the last playback state reported by the media controller; onClickPlayPause uses it
     * to choose between pause and play.
     */
    private boolean isPlaying;
    /**
     * Kept so showToast can cancel the previous toast before showing a new one.
     */
    private Toast toast;
    private final AdConsentProviderFactory adsFactory =
            new AdConsentProviderFactory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        binding = WebViewActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        mediaConnector = new MediaConnector(this, MusicService.class);
        // The callback is registered once here, while connect and disconnect follow the onStart
        // and onStop pair.
        mediaConnector.registerCallback(new MediaCallback());

        setupToolbar();
        setupListeners();

        // Every query change, whether from setQuery below or from a page start, rewrites the
        // address text.
        getViewModel().getQuery().observe(this, this::setSiteUrl);

        binding.webView.setWebViewClient(new PageWebViewClient());
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setLoadsImagesAutomatically(true);
        // Pages are not allowed to mix insecure content into secure pages, while JavaScript and
        // DOM storage are enabled for them.
        binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Runs only on first creation. After recreation the WebView history comes back through
        // onRestoreInstanceState instead of reloading the Intent URL.
        if (savedInstanceState == null) {
            String radioName = getIntent().getStringExtra("extra_radio_name");
            // The name from the Intent is used only if the label is still empty and the extra has
            // text; media metadata can replace it later.
            if (TextUtils.isEmpty(binding.radioName.getText()) && !TextUtils.isEmpty(radioName)) {
                binding.radioName.setText(radioName);
            }

            String url = getIntent().getStringExtra("extra_url");
            getViewModel().setQuery(url);
            binding.webView.loadUrl(url);
        }

        if (getViewModel().displayAds()) {
            adsFactory.createProvider(this).loadBanner(this, binding.adLayout);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_webview, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // After goBack or goForward the address text is set from getUrl at once. The back and
        // forward items return true even when there is no history to move through.
        if (id == R.id.action_back) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack();
                TextView siteUrl = findViewById(R.id.tv_site_url);
                siteUrl.setText(binding.webView.getUrl());
            }
            return true;
        } else if (id == R.id.action_forward) {
            if (binding.webView.canGoForward()) {
                binding.webView.goForward();
                TextView siteUrl = findViewById(R.id.tv_site_url);
                siteUrl.setText(binding.webView.getUrl());
            }
            return true;
        } else if (id == R.id.action_reload) {
            binding.webView.reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        binding.webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binding.webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mediaConnector.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mediaConnector.disconnect();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.t_main_toolbar);
        toolbar.setLogo(R.drawable.ic_clear_white);
        // The toolbar child at index 1 acts as a close control that finishes the activity.
        toolbar.getChildAt(1).setOnClickListener(this::onClickBack);
        toolbar.setFocusable(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        AppConstants.setupWindow(getWindow(), getApplicationContext());
    }

    private SearchViewModel getViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        }
        return viewModel;
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs at the start of every page load, so the query, and with it the address text,
            // follows the page being loaded.
            getViewModel().setQuery(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    private class MediaCallback extends MediaControllerCompat.Callback {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // A null metadata update or a missing binding leaves the name unchanged.
            if (metadata != null) {
                if (binding != null) {
                    binding.radioName.setText(
                            metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
                    );
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // A null state counts as not playing.
            isPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;

            updatePlayIcon(isPlaying);

            // For STATE_NONE only the one-time icon from updatePlayIcon is applied; the button's
            // content description is left as it was.
            if (state != null && state.getState() == PlaybackStateCompat.STATE_NONE) {
                return;
            }

            // The icon and the accessibility text change together: playing shows pause with the
            // stop description, and any other state shows play with the play description.
            if (isPlaying) {
                binding.playStopButton.setImageResource(R.drawable.ic_pause);
                binding.playStopButton.setContentDescription(getString(R.string.accessibility_stop));
            } else {
                binding.playStopButton.setImageResource(R.drawable.ic_play_arrow);
                binding.playStopButton.setContentDescription(getString(R.string.accessibility_play));
            }
        }
    }

    /**
     * Acts only while the button has no tag, so it sets the icon at most once, the same one that
     * onPlaybackStateChanged sets.
     */
    private void updatePlayIcon(boolean isPlaying) {
        if (binding.playStopButton.getTag() == null) {
            binding.playStopButton.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
            binding.playStopButton.setTag(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
        }
    }

    private void setupListeners() {
        // The previous button is repurposed as stop.
        binding.previousButton.setOnClickListener(this::onClickStop);
        binding.playStopButton.setOnClickListener(this::onClickPlayPause);
        binding.nextButton.setOnClickListener(this::onClickNext);
    }

    private void onClickBack(View view) {
        finish();
    }

    /**
     * An IllegalStateException from the transport controls is swallowed, so the tap then does
     * nothing; play/pause and next behave the same way.
     */
    private void onClickStop(View view) {
        try {
            mediaConnector.getTransportControls().stop();
        } catch (IllegalStateException ise) {
            // ignore
        }
    }

    private void onClickPlayPause(View view) {
        // Without a network the tap only shows an error toast and sends no command.
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                if (isPlaying) {
                    mediaConnector.getTransportControls().pause();
                } else {
                    mediaConnector.getTransportControls().play();
                }
            } catch (IllegalStateException ise) {
                // ignore
            }
        } else {
            showToast(getString(R.string.no_connection));
        }
    }

    private void onClickNext(View view) {
        try {
            mediaConnector.getTransportControls().skipToNext();
        } catch (IllegalStateException ise) {
            // ignore
        }
    }

    private void setSiteUrl(String siteUrl) {
        TextView siteUrlText = findViewById(R.id.tv_site_url);
        siteUrlText.setText(siteUrl);
    }

    /**
     * Cancels any toast still showing, so repeated messages replace each other instead of queuing.
     */
    public void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toasty.error(this, message);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // System back first walks back through the WebView history, updating the address text. It
        // closes the activity only when there is no earlier page.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
            TextView siteUrl = findViewById(R.id.tv_site_url);
            siteUrl.setText(binding.webView.getUrl());
        } else {
            super.onBackPressed();
        }
    }
}
