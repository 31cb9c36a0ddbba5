/*
 * Runs the main radio player screen: a pager of favourite stations with play/stop, heart, info and
 * volume controls, a sliding panel with a searchable station list, and the alarm, sleep timer,
 * themes, purchases and ad-consent flows. Playback commands go through RadioMediaBrowser, a
 * connection to MusicService that is opened in onStart and closed in onStop.
 * MediaControllerCallback feeds playback state, metadata and skip extras back into the views, and
 * onChildrenLoaded keeps the controller queue in step with the service's children. Station,
 * volume, timer and ad state live in PlayerViewModel and reach the views through LiveData
 * observers registered in onCreate. Every dialog is held in the one dialog field, and the static
 * MusicService.keepQueueItems flag links a quality change in onSettingsResult to the next queue
 * sync.
 */
package com.cylerex.skradio.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.Alarm.AlarmSettingsActivity;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.Services.MusicService;
import com.cylerex.skradio.Services.ResultCallback;
import com.cylerex.skradio.Services.browser.MediaConnector;
import com.cylerex.skradio.UI.AppDialog;
import com.cylerex.skradio.UI.ColorKeys;
import com.cylerex.skradio.UI.RadioSearchAdapter;
import com.cylerex.skradio.UI.RateDialog;
import com.cylerex.skradio.UI.ReorderAdapter;
import com.cylerex.skradio.UI.ReorderCallback;
import com.cylerex.skradio.UI.TitleAdapter;
import com.cylerex.skradio.UI.CustomViews.SettingBasic;
import com.cylerex.skradio.ViewModel.PlayerViewModel;
import com.cylerex.skradio.utils.AlarmPrefs;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.utils.CastHelper;
import com.cylerex.skradio.utils.PlaybackUtils;
import com.cylerex.skradio.utils.ThemeUtils;
import com.cylerex.skradio.platform.ads.AdConsentProvider;
import com.cylerex.skradio.platform.ads.AdConsentProviderFactory;
import com.cylerex.skradio.platform.analytics.AnalyticsLogger;
import com.cylerex.skradio.platform.analytics.AnalyticsLoggerFactory;
import com.cylerex.skradio.platform.billing.BillingManager;
import com.cylerex.skradio.platform.billing.BillingManagerFactory;
import com.cylerex.skradio.model.Alarm;
import com.cylerex.skradio.model.AppSetting;
import com.cylerex.skradio.model.ProductItem;
import com.cylerex.skradio.model.RadioSource;
import com.cylerex.skradio.binding.MainActivityBinding;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.material.slider.Slider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity {


    /**
     * View binding inflated in onCreate. All views go through it except the toolbar, which
     * setupToolbar looks up by id.
     */
    private MainActivityBinding binding;
    /**
     * Filled lazily by getViewModel, so every access should go through that getter rather than
     * this field.
     */
    private PlayerViewModel viewModel;
    /**
     * Settings observer that exists only between onResume and onPause. unregisterVolumeObserver
     * sets it back to null so a second unregister does nothing.
     */
    private ContentObserver volumeObserver;
    /**
     * Mirrors the last state reported to MediaControllerCallback.onPlaybackStateChanged.
     * onClickPlayOrStop reads it to choose between pause and play.
     */
    private boolean isPlaying;
    private RateDialog rateDialog;
    /**
     * Each dialog this activity shows is stored here and replaces the previous one. Callbacks that
     * call dialog.dismiss() therefore act on whichever dialog was shown most recently.
     */
    private MaterialDialog dialog;
    /**
     * Consent, billing and analytics helpers are created on first use by getConsentManager,
     * getBilling and getAnalytics. Read them through those getters, because these fields stay null
     * until then.
     */
    private AdConsentProvider consentManager;
    private BillingManager billingManager;
    private AnalyticsLogger analytics;
    /**
     * Last toast shown. It is cancelled before a new one is made, so rapid messages replace each
     * other instead of queuing.
     */
    private Toast toast;
    /**
     * Created in onCreate before setupRadioPager, because that method sends a custom action
     * through it.
     */
    private RadioMediaBrowser mediaBrowser;
    /**
     * Adapter behind the searchable station list. setupPlayerPanel replaces it, and the favourite,
     * own-radio and search handlers update it directly.
     */
    private RadioSearchAdapter radioListAdapter;
    /**
     * Created only once, because its constructor attaches a page-change listener to the pager.
     * Reusing it keeps exactly one listener, even though setupRadioPager runs many times.
     */
    private RadioPagerAdapter pagerAdapter;

    /**
     * Registered in registerLaunchers during onCreate. billingLauncher stays null when no billing
     * manager could be created.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;
    private ActivityResultLauncher<Intent> alarmLauncher;
    private ActivityResultLauncher<Intent> billingLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CastHelper.getCastContext(this);
        super.onCreate(savedInstanceState);

        // Applies the chosen theme before the layout is inflated, so the inflated views pick up
        // that theme's attributes.
        ThemeUtils.applyTheme(this);

        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        // The browser must exist before setupRadioPager, which may send select_radio through it.
        // The connection only opens in onStart, so a call made this early can throw
        // IllegalStateException, and setupRadioPager drops it.
        mediaBrowser = new RadioMediaBrowser(this);
        mediaBrowser.registerCallback(new MediaControllerCallback());

        // The frequency image is shown only in the default theme. INVISIBLE still keeps its space
        // in the layout.
        if (ThemeUtils.isDefaultTheme()) {
            binding.ivFrequency.setVisibility(View.VISIBLE);
        } else {
            binding.ivFrequency.setVisibility(View.INVISIBLE);
        }

        // The order matters. setupPlayerPanel creates radioListAdapter, which setupSearchField and
        // the favourite handlers use. registerLaunchers runs inside onCreate because result
        // launchers have to be registered before the activity is started.
        setupToolbar();
        setupRadioPager();
        setupPlayerPanel();
        observeCurrentRadio();
        updateAlarmLabel();
        observeTimer();
        observeViewModel();
        setupClickListeners();
        registerLaunchers();
        restoreTimePicker();
        setupSearchField();

        // The view model decides when the rate prompt is due. Choosing never in that prompt calls
        // hideRateMe.
        if (getViewModel().shouldShowRateMe()) {
            showRateDialog();
        }

        // When ads are shown, the personalization choice decides the ads shown. Otherwise the ad area is
        // hidden and the list margins are removed.
        if (getViewModel().displayAds()) {
            getViewModel().getAdsPersonalized().observe(this, this::onAdsStateChanged);
        } else {
            binding.adLayout.setVisibility(View.GONE);
            removeMargins(binding.nestedScrollRadios.radioList);
        }
    }

    /**
     * Called for each value the personalization LiveData emits. The consent provider then shows
     * ads inside adLayout, using personalized or non-personalized ads to match.
     */
    private void onAdsStateChanged(Boolean personalized) {
        getConsentManager().showAds(this, binding.adLayout, personalized);
    }

    private void setupToolbar() {

        // Tapping anywhere on the toolbar expands the station panel. The logo is the menu icon,
        // and the home-as-up arrow is turned off.
        Toolbar toolbar = findViewById(R.id.t_main_toolbar);
        toolbar.setOnClickListener(this::onToolbarClick);
        toolbar.setLogo(R.drawable.ic_menu);
        toolbar.setFocusable(true);
        toolbar.setContentDescription(getString(R.string.accessibility_show_radios));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Window setup runs after the support action bar is installed.
        AppConstants.setupWindow(getWindow(), getApplicationContext());
    }

    private void onToolbarClick(View v) {
        binding.slidingPanel.expandPanel();
    }

    /**
     * Called from onCreate, from onCurrentRadioChanged and after a reorder. It sets the adapter
     * again each time, then jumps to the selected favourite without animation.
     */
    private void setupRadioPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new RadioPagerAdapter(getViewModel().getFavorites());
        }

        binding.playControlsLayout.pager.setAdapter(pagerAdapter);

        int index = getViewModel().getSelectedFavoriteIndex();
        binding.playControlsLayout.pager.setCurrentItem(index, false);

        // The pager already starts at page 0, and setCurrentItem to the page already shown does
        // not fire onPageSelected. The arrows and the select_radio action for the first favourite
        // are therefore done here by hand.
        if (index == 0) {
            updatePageArrows(index, getViewModel().getFavorites().size());

            try {
                Bundle extras = new Bundle();
                // Sends the id of the first favourite as the "id_radio" extra, the same key that
                // onPageSelected uses.
                extras.putInt("id_radio", pagerAdapter.getRadios().get(0).getId());
                mediaBrowser.getTransportControls().sendCustomAction("select_radio", extras);
            } catch (IllegalStateException e) {
                // ignore
            }
        }
    }

    private void setupPlayerPanel() {
        // Checks the panel 300 ms after setup, once layout has had a chance to run.
        new Handler().postDelayed(this::collapsePanelIfOpen, 300);

        binding.slidingPanel.setPanelSlideListener(createPanelListener());

        // The adapter gets the full station list and one listener each for select, suggest, add,
        // edit and long-press reorder. The factory methods below build these listeners.
        radioListAdapter = new RadioSearchAdapter(this, getViewModel().getStations(), selectRadioListener(), suggestRadioListener(), addRadioListener(), editRadioListener(), reorderListener(), false);
        // AppConstants.setupRecyclerView attaches the new adapter to the list inside the sliding
        // panel.
        AppConstants.setupRecyclerView(binding.nestedScrollRadios.radioList, radioListAdapter, this);
    }

    private void observeCurrentRadio() {
        // Each change of the selected station in the view model runs onCurrentRadioChanged.
        getViewModel().getSelectedStationData().observe(this, this::onCurrentRadioChanged);
    }

    private void onCurrentRadioChanged(RadioSource station) {
        // A station is present: the pager is rebuilt so its page matches the selection, the heart
        // icon and its click handler are set, and the station is saved as the last one played.
        if (station != null) {
            setupRadioPager();
            updateFavouriteIcon(station.isFavourite());
            binding.ivHeart.setOnClickListener(this::onClickLikeRadio);

            getViewModel().saveLastStation();
        } else {
            // With no station, the heart loses its click handler, because onClickLikeRadio would
            // have nothing to toggle.
            binding.ivHeart.setOnClickListener(null);
        }
    }

    private void observeViewModel() {
        // The slider listener is attached before the volume LiveData is observed. The first value
        // the observer delivers therefore also passes through onSliderChanged.
        setupVolumeSlider();

        getViewModel().getVolumeLevel().observe(this, this::syncSliderValue);
    }

    private void setupVolumeSlider() {
        // The fromUser flag is passed on but ignored by onSliderChanged. Values set by
        // syncSliderValue reach applyVolume just as drags do.
        binding.volumeSlider.addOnChangeListener((slider, value, fromUser) -> onSliderChanged(slider, value, fromUser));
    }

    private void updateAlarmLabel() {
        // An empty or null label means no alarm is set, so no_time is shown and the alarm icon is
        // disabled. Otherwise the label text appears and goes into the accessibility description.
        String alarmLabel = Alarm.getNextRingTimeText();
        boolean isAlarmSet = !TextUtils.isEmpty(alarmLabel);
        binding.alarmText.setText(isAlarmSet ? alarmLabel : getString(R.string.no_time));
        binding.alarmText.setContentDescription(isAlarmSet ? getString(R.string.accessibility_alarm_after_days, alarmLabel) : getString(R.string.accessibility_set_radio_alarm));
        binding.alarmSwitch.setIconEnabled(isAlarmSet);
    }

    private void setupClickListeners() {
        // The play control and its icon share one handler, and so do the alarm and timer switches
        // and their texts, so either view of each pair starts the same action.
        binding.playControlsLayout.leftArrow.setOnClickListener(this::onClickLeftArrow);
        binding.playControlsLayout.rightArrow.setOnClickListener(this::onClickRightArrow);
        binding.ivPlayControl.setOnClickListener(this::onClickPlayOrStop);
        binding.ivPlayControlIcon.setOnClickListener(this::onClickPlayOrStop);
        binding.ivInfo.setOnClickListener(this::showRadioInfoDialog);
        binding.alarmSwitch.setOnClickListener(this::onClickShowAlarmTimePicker);
        binding.alarmText.setOnClickListener(this::onClickShowAlarmTimePicker);
        binding.timerSwitch.setOnClickListener(this::onClickTimerPicker);
        binding.timerText.setOnClickListener(this::onClickTimerPicker);
    }

    public void onClickLeftArrow(View v) {
        // arrowScroll moves one page. The pager then fires onPageSelected, which selects and plays
        // that station.
        binding.playControlsLayout.pager.arrowScroll(View.FOCUS_LEFT);
    }

    public void onClickRightArrow(View v) {
        binding.playControlsLayout.pager.arrowScroll(View.FOCUS_RIGHT);
    }

    private void setLeftArrowVisible(boolean enabled) {
        // INVISIBLE rather than GONE keeps the arrow's space, so the pager does not shift when an
        // arrow hides.
        binding.playControlsLayout.leftArrow.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void setRightArrowVisible(boolean enabled) {
        binding.playControlsLayout.rightArrow.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * On Android 6 and later, the storage permission is requested first and the method returns.
     * onRequestPermissionsResult calls it again once the permission is granted.
     */
    public void onClickShowAlarmTimePicker(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
                return;
            }
        }

        // With full alarms, the alarm settings screen opens, and onAlarmResult refreshes the label
        // when it returns. Otherwise a single alarm is either cancelled through a dialog or set
        // with the picker.
        boolean hasFullAlarms = getViewModel().isFullAlarmsEnabled();

        if (hasFullAlarms) {
            if (alarmLauncher != null) {
                alarmLauncher.launch(new Intent(MainActivity.this, AlarmSettingsActivity.class));
            }
        } else {
            boolean hasAlarm = getViewModel().hasAlarms();

            if (hasAlarm) {
                showCancelAlarmDialog();
            } else {
                showAlarmPicker();
            }
        }
    }

    private void requestStoragePermission() {
        // Collects the missing permissions. When the system says a rationale should be shown, an
        // explaining dialog comes first, and its OK button makes the same request. Request code 2
        // is matched in onRequestPermissionsResult.
        List<String> list = new ArrayList<>();
        boolean rationale = addIfPermissionMissing(list, Manifest.permission.READ_EXTERNAL_STORAGE);

        // If the permission is already granted, the list is empty and nothing is requested.
        if (list.size() > 0) {
            if (rationale) {
                showPermissionDialog(getString(R.string.permission_external_storage_info), (dialog, which) -> onPermissionRationaleOk(list, dialog, which));
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, list.toArray(new String[list.size()]), 2);
            }
        }
    }

    private void onPermissionRationaleOk(List<String> list, MaterialDialog materialDialog, DialogAction action) {
        // Reuses the list captured when the rationale dialog was built. The dialog and button
        // arguments are unused.
        ActivityCompat.requestPermissions(MainActivity.this, list.toArray(new String[list.size()]), 2);
    }

    /**
     * Adds the permission to the list only if it is not granted, and returns whether a rationale
     * should be shown for it. A granted permission leaves the list unchanged and returns false.
     */
    private boolean addIfPermissionMissing(List<String> list, String permission) {
        boolean rationale = false;

        if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            list.add(permission);
            rationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission);
        }

        return rationale;
    }

    public void onClickPlayOrStop(View v) {
        // Without a network, no transport command is sent and an error toast is shown instead. The
        // IllegalStateException catch covers taps made while the browser is disconnected.
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                if (isPlaying) {
                    mediaBrowser.getTransportControls().pause();
                } else {
                    mediaBrowser.getTransportControls().play();
                }
            } catch (IllegalStateException e) {
                // ignore
            }
        } else {
            showErrorToast(getString(R.string.no_connection));
        }
    }

    public void onClickTimerPicker(View v) {
        // A running sleep timer offers cancellation. Otherwise the minutes dialog opens.
        boolean isTimerSet = getViewModel().isTimerRunning();

        if (isTimerSet) {
            showCancelTimerDialog();
        } else {
            showShutdownDialog();
        }
    }

    private void showAlarmPicker() {
        // Starts from the last used time stored as "HH:MM", with a default of "0","0". If either
        // part is exactly "0", the current time is used instead. For example, stored "07:30" opens
        // at 7:30, while no stored time opens at the current hour and minute.
        String time = AlarmPrefs.getLastUsedAlarmTime();
        String[] labels = new String[]{"0", "0"};

        if (time != null) {
            labels = time.split(":");
        }

        if (labels[0].equals("0") || labels[1].equals("0")) {
            Calendar cal = Calendar.getInstance();
            labels[0] = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
            labels[1] = String.format("%02d", cal.get(Calendar.MINUTE));
        }

        // The last argument true opens the picker in 24-hour mode. The listener comes from
        // createAlarmTimeListener, the same one that restoreTimePicker attaches again.
        TimePickerDialog tpd = TimePickerDialog.newInstance(createAlarmTimeListener(), Integer.parseInt(labels[0]), Integer.parseInt(labels[1]), true);

        boolean isDarkMode = AppConstants.isNightMode(this);
        if (isDarkMode) {
            tpd.setThemeDark(true);
        }

        // The accent colour comes from the current theme's primary colour key. The OK and cancel
        // buttons use the day/night text colour.
        int primaryColor = ThemeUtils.getColorRes(ColorKeys.primary_regular_color.toString());
        tpd.setAccentColor(ContextCompat.getColor(this, primaryColor));
        tpd.setOkColor(ContextCompat.getColor(this, R.color.daynight_text));
        tpd.setCancelColor(ContextCompat.getColor(this, R.color.daynight_text));
        tpd.setTitle(getString(R.string.alarm));
        // This fragment tag is the one restoreTimePicker searches for after the activity is
        // recreated.
        tpd.show(getSupportFragmentManager(), "RadioStartTimepicker");
    }

    private void showShutdownDialog() {
        // Builds the sleep-timer dialog from a custom layout with a minutes field, a label and a
        // unit text.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.shutdown_time_picker, null);
        MaterialEditText editText = dialogView.findViewById(R.id.met_shutdown_min);

        int minutes = getViewModel().getSleepMinutes();
        // A previous value above zero is prefilled. Zero or a negative value leaves the field
        // empty.
        if (minutes > 0) {
            editText.setText(String.valueOf(minutes));
        }

        // Pressing the keyboard's done action applies the timer and closes the dialog, with no
        // need to press OK.
        editText.setOnEditorActionListener((v, actionId, event) -> onShutdownEditorAction(dialogView, v, actionId, event));
        TextView label = dialogView.findViewById(R.id.tv_shutdown_label);
        TextView unit = dialogView.findViewById(R.id.tv_shutdown_min);
        // Tapping the label or the unit text focuses the minutes field and brings up the keyboard.
        View.OnClickListener showKeyboard = v -> showKeyboard(editText, v);
        unit.setOnClickListener(showKeyboard);
        label.setOnClickListener(showKeyboard);

        MaterialDialog.Builder builder = new AppDialog(MainActivity.this);
        builder.title(R.string.shutdown_dialog_title);
        builder.customView(dialogView, true);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive((dialog, which) -> onShutdownConfirm(dialog, which));
        builder.onNegative((dialog, which) -> dialog.dismiss());
        // Whenever the dialog closes, whether by OK, cancel or done, the keyboard is hidden.
        builder.dismissListener(dialog -> onShutdownDismiss(editText, dialog));

        // Stored in the shared field so that onShutdownEditorAction can dismiss this dialog.
        dialog = builder.build();
        AppUtils.showDialog(dialog);
    }

    /**
     * Returns false even after handling done, so the editor's default handling still runs.
     */
    private boolean onShutdownEditorAction(View dialogView, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            applyShutdownTimer(dialogView);
            dialog.dismiss();
        }

        return false;
    }

    private void onShutdownConfirm(MaterialDialog materialDialog, DialogAction action) {
        // Reads the field from the dialog's custom view. Closing is left to the dialog's default
        // auto-dismiss.
        applyShutdownTimer(materialDialog.getCustomView());
    }

    /**
     * Parses the minutes and passes positive values to the view model, logging them to analytics
     * as well. For example, "15" sets a 15-minute timer, and "0" is ignored. Empty or non-numeric
     * text throws NumberFormatException, which is reported to Crashlytics and leaves the timer
     * unchanged.
     */
    private void applyShutdownTimer(View view) {
        MaterialEditText editText = view.findViewById(R.id.met_shutdown_min);

        try {
            int minutes = Integer.parseInt(editText.getText().toString());

            if (minutes > 0) {
                getAnalytics().logIntEvent(this, "timer_minutes", "minutes", minutes);
                getViewModel().setSleepMinutes(minutes);
            }
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void updatePlayIcon(boolean isPlaying) {
        // Picks the animation that leads to the new state: play_to_stop while playing,
        // stop_to_play otherwise.
        int id = isPlaying ? R.drawable.animation_play_to_stop : R.drawable.animation_stop_to_play;

        // The tag holds the resource id of the last animation set. Unboxing it needs a non-null
        // tag, which updatePlayButton seeds before this method is first called from
        // onPlaybackStateChanged.
        int tag = (int) binding.ivPlayControlIcon.getTag();
        // The drawable is swapped and its animation started only when the state really changes.
        // Repeated reports of the same state leave the icon alone.
        if (tag != id) {
            binding.ivPlayControlIcon.setImageResource(id);
            binding.ivPlayControlIcon.setTag(id);
            Drawable drawable = binding.ivPlayControlIcon.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
    }

    public void onClickLikeRadio(View v) {
        // toggleLikeSelected returns the updated station, or null when there is nothing to toggle.
        // In that case the UI is left as it is.
        RadioSource radio = getViewModel().toggleLikeSelected();

        if (radio != null) {
            updateFavouriteIcon(radio.isFavourite());

            if (radio.isFavourite()) {
                // Keeps the searchable list's favourite section in step with the new flag, then
                // refreshes it.
                radioListAdapter.addFavourite(this, radio);
            } else {
                radioListAdapter.removeFavourite(radio);
            }

            radioListAdapter.refresh();

            // The toast is the station name followed by the added or removed message, chosen from
            // the new flag.
            showToast(radio.getName() + " " + getString(radio.isFavourite() ? R.string.favourites_add : R.string.favourites_remove));
        }
    }

    private void updateFavouriteIcon(boolean isFavourite) {
        // The filled heart means favourite. The accessibility text describes what the next tap
        // will do.
        binding.ivHeart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), isFavourite ? R.drawable.ic_heart : R.drawable.ic_heart_o, getApplicationContext().getTheme()));
        binding.ivHeart.setContentDescription(getString(isFavourite ? R.string.accessibility_remove_favourite_radio : R.string.accessibility_add_favourite_radio));
    }

    ////////////////////
    // Search Panel
    ////////////////////

    private void setupSearchField() {
        // Each edit filters the station list with the whole current text. The clear button shows
        // only while the text is not empty.
        binding.nestedScrollRadios.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                radioListAdapter.getFilter().filter(text);

                binding.nestedScrollRadios.clearButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onClickClearRadioSearch(View v) {
        // Setting empty text goes through the TextWatcher, which filters again with an empty
        // query.
        binding.nestedScrollRadios.searchField.setText("");
        binding.nestedScrollRadios.clearButton.setVisibility(View.GONE);
    }

    public void onClickFocusRadioSearch(View v) {
        // AppConstants.focusView focuses the search field for this activity.
        AppConstants.focusView(binding.nestedScrollRadios.searchField, this);
    }

    private SlidingPaneLayout.PanelSlideListener createPanelListener() {
        return new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The keyboard is hidden on every slide step, so it never stays over a moving
                // panel.
                hideKeyboard();
            }

            @Override
            public void onPanelClosed(View panel) {
                // Closing the panel empties the search text, which runs the filter again with an
                // empty query and hides the clear button.
                binding.nestedScrollRadios.searchField.getText().clear();
            }

            @Override
            public void onPanelOpened(View panel) {

            }
        };
    }

    /**
     * Shows only the arrows that lead somewhere. With count 3: position 0 shows only the right
     * arrow, 1 shows both, and 2 shows only the left. A count of 0 or 1 hides both.
     */
    private void updatePageArrows(int position, int count) {
        if (count <= 1) {
            setLeftArrowVisible(false);
            setRightArrowVisible(false);
        } else if (position == 0) {
            setLeftArrowVisible(false);
            setRightArrowVisible(true);
        } else if (position == count - 1) {
            setLeftArrowVisible(true);
            setRightArrowVisible(false);
        } else {
            setLeftArrowVisible(true);
            setRightArrowVisible(true);
        }
    }

    ////////////////////
    // Menu
    ////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Cast route button is added only when a Cast context can be obtained. The like-us and
        // get-pro items are hidden when their target string resources are empty.
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu, menu);
        if (CastHelper.getCastContext(this) != null) {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        }

        menu.findItem(R.id.action_like_us).setVisible(!TextUtils.isEmpty(getString(R.string.fb_link)));
        menu.findItem(R.id.action_get_pro).setVisible(!TextUtils.isEmpty(getString(R.string.store_pro_location)));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true. Any other item goes to the superclass.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The home item toggles the station panel.
            if (binding.slidingPanel.isPanelExpanded()) {
                binding.slidingPanel.collapsePanel();
            } else {
                binding.slidingPanel.expandPanel();
            }

            return true;
        } else if (id == R.id.action_enhancements) {
            // null means the store opens with no item preselected.
            openStore(null);
            return true;
        } else if (id == R.id.action_get_pro) {
            getAnalytics().logEvent(this, "get_pro");
            // Opens the pro link from a string resource with ACTION_VIEW, after logging the event.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.store_pro_location))));
            return true;
        } else if (id == R.id.action_themes) {
            showThemesDialog();
            return true;
        } else if (id == R.id.action_like_us) {
            getAnalytics().logEvent(this, "go_to_fb_page");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fb_link))));
            return true;
        } else if (id == R.id.action_about) {
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
            return true;
        } else if (id == R.id.action_settings) {
            // The launcher is registered in onCreate, so this null check matters only if a menu
            // item is chosen before that point.
            if (settingsLauncher != null) {
                settingsLauncher.launch(new Intent(this, SettingsActivity.class));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    ////////////////////
    // Dialogs
    ////////////////////

    private void showRateDialog() {
        // RateDialog builds its own MaterialDialog.Builder. The never and later listeners are
        // attached to it before the final dialog is built from that builder.
        RateDialog builder = new RateDialog(MainActivity.this);
        rateDialog = builder;
        builder.build();

        builder.setNeverListener((dialog, which) -> onRateNever(dialog, which));

        builder.setLaterListener((dialog, which) -> onRateLater(dialog, which));

        dialog = builder.getDialog().build();

        AppUtils.showDialog(dialog);
    }

    private void onRateLater(MaterialDialog materialDialog, DialogAction action) {
        // Later only logs the event and closes the dialog, so the view model's schedule still
        // decides when the prompt comes back.
        getAnalytics().logEvent(this, "rateme_close");
        materialDialog.dismiss();
    }

    private void onRateNever(MaterialDialog materialDialog, DialogAction action) {
        // Never logs the event and tells the view model to stop offering the prompt.
        getAnalytics().logEvent(this, "rateme_close_forever");
        getViewModel().hideRateMe();
    }

    private void showCancelTimerDialog() {
        // Confirming cancels the sleep timer in the view model. The timer label updates through
        // the remaining-time observer.
        MaterialDialog.Builder builder = new AppDialog(MainActivity.this);
        builder.title(R.string.cancel_timer_question);
        builder.content(R.string.cancel_timer_confirmation);
        builder.positiveText(R.string.cancel_timer);
        builder.negativeText(R.string.back);
        builder.onPositive((dialog, which) -> onCancelTimerConfirm(dialog, which));
        builder.onNegative((dialog, which) -> dialog.dismiss());

        dialog = builder.build();
        AppUtils.showDialog(dialog);
    }

    private void onCancelTimerConfirm(MaterialDialog materialDialog, DialogAction action) {
        getViewModel().cancelSleepTimer();
    }

    private void showCancelAlarmDialog() {
        // Confirming clears the alarm. The back button only closes the dialog.
        MaterialDialog.Builder builder = new AppDialog(MainActivity.this);
        builder.title(R.string.cancel_alarm_question);
        builder.content(R.string.cancel_alarm_confirmation);
        builder.positiveText(R.string.cancel_alarm);
        builder.negativeText(R.string.back);
        builder.onPositive((dialog, which) -> onCancelAlarmConfirm(dialog, which));
        builder.onNegative((dialog, which) -> dialog.dismiss());

        dialog = builder.build();
        AppUtils.showDialog(dialog);
    }

    private void onCancelAlarmConfirm(MaterialDialog materialDialog, DialogAction action) {
        clearAlarm();
    }

    private void clearAlarm() {
        // The label is reset at once, without waiting for the view model to finish cancelling.
        resetAlarmLabel();
        getViewModel().cancelAllAlarms();
    }

    private void showThemesDialog() {
        // Each theme entry is either selectable or shown as a purchase offer, depending on the
        // stored purchase setting. The ocean entry is always selectable.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_themes, null);

        TextView forest = dialogView.findViewById(R.id.tv_forest);
        TextView night = dialogView.findViewById(R.id.tv_night_amoled);
        TextView nightLcd = dialogView.findViewById(R.id.tv_night_lcd);
        TextView daylight = dialogView.findViewById(R.id.tv_daylight);

        View ocean = dialogView.findViewById(R.id.iv_ocean);
        ocean.setOnClickListener(v -> onOceanIconClick(v));

        View oceanTitle = dialogView.findViewById(R.id.tv_ocean);
        oceanTitle.setOnClickListener(v -> onOceanTitleClick(v));

        AppSetting setting = new AppSetting("key_inapp_green_theme");
        // Purchase settings store "1" once bought, as written by applyProductPurchase with the
        // "key_inapp_" prefix. Any other number counts as not purchased.
        boolean purchasedTheme = Integer.parseInt(setting.getValue()) == 1;

        if (!purchasedTheme) {
            // A purchase offer gets a title built from the theme name plus a "more" suffix, and
            // both its title and its icon open the store with that product preselected.
            forest.setText(getString(R.string.theme_for_purchase, getString(R.string.theme_forest), getString(R.string.more)));
            forest.setOnClickListener(v -> onGreenThemePurchaseClick(v));

            View green = dialogView.findViewById(R.id.iv_forest);
            green.setOnClickListener(v -> onGreenIconPurchaseClick(v));
        } else {
            forest.setText(getString(R.string.theme_forest));
            forest.setOnClickListener(v -> onForestTitleClick(v));

            View green = dialogView.findViewById(R.id.iv_forest);
            green.setOnClickListener(v -> onForestIconClick(v));
        }

        // A single purchase setting decides both night entries, AMOLED and LCD, and both offers
        // lead to the same "black_theme" product.
        boolean purchasedBlackTheme = Integer.parseInt(new AppSetting("key_inapp_black_theme").getValue()) == 1;
        if (!purchasedBlackTheme) {
            night.setText(getString(R.string.theme_for_purchase, getString(R.string.theme_night_amoled), getString(R.string.more)));
            night.setOnClickListener(v -> onBlackThemePurchaseClick(v));

            View black = dialogView.findViewById(R.id.iv_night_amoled);
            black.setOnClickListener(v -> onBlackThemeIconPurchaseClick(v));

            nightLcd.setText(getString(R.string.theme_for_purchase, getString(R.string.theme_night_lcd), getString(R.string.more)));
            nightLcd.setOnClickListener(v -> onNightLcdPurchaseClick(v));

            View black2 = dialogView.findViewById(R.id.iv_night_lcd);
            black2.setOnClickListener(v -> onNightLcdIconPurchaseClick(v));
        } else {
            night.setText(getString(R.string.theme_night_amoled));
            night.setOnClickListener(v -> onBlackThemeTitleClick(v));

            View black = dialogView.findViewById(R.id.iv_night_amoled);
            black.setOnClickListener(v -> onBlackThemeIconClick(v));

            nightLcd.setText(getString(R.string.theme_night_lcd));
            nightLcd.setOnClickListener(v -> onNightLcdClick(v));

            View black2 = dialogView.findViewById(R.id.iv_night_lcd);
            black2.setOnClickListener(v -> onNightLcdIconClick(v));
        }

        boolean purchasedLightTheme = Integer.parseInt(new AppSetting("key_inapp_light_theme").getValue()) == 1;
        if (!purchasedLightTheme) {
            daylight.setText(getString(R.string.theme_for_purchase, getString(R.string.theme_daylight), getString(R.string.more)));
            daylight.setOnClickListener(v -> onDaylightPurchaseClick(v));

            View light = dialogView.findViewById(R.id.iv_daylight);
            light.setOnClickListener(v -> onDaylightIconPurchaseClick(v));
        } else {
            daylight.setText(getString(R.string.theme_daylight));
            daylight.setOnClickListener(v -> onDaylightClick(v));

            View light = dialogView.findViewById(R.id.iv_daylight);
            light.setOnClickListener(v -> onDaylightIconClick(v));
        }

        // The dialog has only a back button. Choosing a theme restarts the app, and opening an
        // offer dismisses the dialog in openThemeStore.
        MaterialDialog.Builder builder = new AppDialog(MainActivity.this);
        builder.title(R.string.themes);
        builder.customView(dialogView, true);
        builder.negativeText(R.string.back);
        builder.onNegative((dialog, which) -> dialog.dismiss());

        dialog = builder.build();
        AppUtils.showDialog(dialog);
    }

    ////////////////////
    // Editing own radios
    ////////////////////

    private View.OnClickListener suggestRadioListener() {
        // These factories build the listeners handed to RadioSearchAdapter in setupPlayerPanel.
        return v -> showSuggestRadioDialog(v);
    }

    private View.OnClickListener addRadioListener() {
        return v -> showAddRadioDialog(v);
    }

    private View.OnClickListener selectRadioListener() {
        return v -> selectRadio(v);
    }

    private View.OnClickListener editRadioListener() {
        return v -> showEditRadioDialog(v);
    }

    private View.OnLongClickListener reorderListener() {
        // The long-click listener returns the result of showReorderDialog, which is true, so the
        // long press is consumed.
        return v -> showReorderDialog(v);
    }

    private void showSuggestRadioDialog(View v) {
        // The station panel collapses before the suggestion dialog opens over the player.
        binding.slidingPanel.collapsePanel();

        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_suggest_radio, null);
        LinearLayout radioNameLayout = dialogView.findViewById(R.id.ll_suggest_radio_name);
        LinearLayout questionLayout = dialogView.findViewById(R.id.ll_suggest_question);
        LinearLayout websiteLayout = dialogView.findViewById(R.id.ll_suggest_website);
        // The suggestion dialog has three steps, each a layout: the name entry, a "did you mean"
        // question and the website entry. It starts on the name step.
        radioNameLayout.setVisibility(View.VISIBLE);
        questionLayout.setVisibility(View.GONE);
        websiteLayout.setVisibility(View.GONE);

        MaterialEditText name = dialogView.findViewById(R.id.met_radio_name);
        MaterialEditText website = dialogView.findViewById(R.id.met_website);
        TextView didYouMean = dialogView.findViewById(R.id.tv_did_you_mean);
        Button next = dialogView.findViewById(R.id.b_next);
        Button yes = dialogView.findViewById(R.id.b_yes);
        Button no = dialogView.findViewById(R.id.b_no);
        Button finish = dialogView.findViewById(R.id.b_finish);

        // Pressing done on the name field runs the same lookup as the next button.
        name.setOnEditorActionListener((view, actionId, event) -> onSuggestEditorAction(radioNameLayout, questionLayout, websiteLayout, name, didYouMean, view, actionId, event));

        // Finish closes the dialog and sends the entered name and website by email.
        finish.setOnClickListener(button -> sendSuggestionFromDialog(name, website, button));
        next.setOnClickListener(button -> onSuggestNextClick(name, radioNameLayout, questionLayout, websiteLayout, didYouMean, button));
        yes.setOnClickListener(button -> onSuggestYesClick(name, button));
        // Answering no to "did you mean" moves straight to the website step, so the user can still
        // suggest a new station.
        no.setOnClickListener(button -> {
            radioNameLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.GONE);
            websiteLayout.setVisibility(View.VISIBLE);
        });

        MaterialDialog.Builder builder = new AppDialog(MainActivity.this);
        builder.customView(dialogView, true);

        dialog = builder.build();
        AppUtils.showDialog(dialog);
    }

    boolean onSuggestEditorAction(LinearLayout radioNameLayout, LinearLayout questionLayout, LinearLayout websiteLayout, MaterialEditText name, TextView didYouMean, TextView view, int actionId, KeyEvent event) {
        // Returns false even after handling done, so the editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            checkSuggestedRadio(radioNameLayout, questionLayout, websiteLayout, name, didYouMean);
        }

        return false;
    }

    /**
     * Looks up a station for names of three or more characters. A match moves to the "did you
     * mean" question, and no match moves to the website step. For example, "ab" leaves the dialog
     * on the name step, while any longer text always moves on.
     */
    private void checkSuggestedRadio(LinearLayout radioNameLayout, LinearLayout questionLayout, LinearLayout websiteLayout, MaterialEditText name, TextView didYouMean) {
        String search = name.getText().toString();

        if (!search.isEmpty() && search.length() >= 3) {
            RadioSource station = getViewModel().findStationByName(search, 3);

            if (station != null) {
                didYouMean.setText(getString(R.string.did_you_mean, station.getName()));
                radioNameLayout.setVisibility(View.GONE);
                questionLayout.setVisibility(View.VISIBLE);
                websiteLayout.setVisibility(View.GONE);
            } else {
                radioNameLayout.setVisibility(View.GONE);
                questionLayout.setVisibility(View.GONE);
                websiteLayout.setVisibility(View.VISIBLE);
            }
        }

        // The keyboard is hidden after every check, including one that stayed on the name step.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(name.getWindowToken(), 0);
    }

    private void onSuggestYesClick(MaterialEditText name, View view) {
        // Runs the same name lookup again, with the same arguments as checkSuggestedRadio, and
        // adds the match as a favourite. The typed text is also logged as the approved search.
        dialog.dismiss();
        String station = name.getText().toString();
        getViewModel().addFavorite(getViewModel().findStationByName(station, 3));
        showToast(getString(R.string.radio_selected));
        getAnalytics().logStringEvent(this, "search_approved", "suggestion", station);
    }

    private void onSuggestNextClick(MaterialEditText name, LinearLayout radioNameLayout, LinearLayout questionLayout, LinearLayout websiteLayout, TextView didYouMean, View button) {
        // Marks an empty name as required, but still runs the check, which does not change the
        // step for short input.
        if (name.getText() == null || TextUtils.isEmpty(name.getText().toString())) {
            name.setError(getString(R.string.field_required));
        }

        checkSuggestedRadio(radioNameLayout, questionLayout, websiteLayout, name, didYouMean);
    }

    private void sendSuggestionFromDialog(MaterialEditText name, MaterialEditText website, View button) {
        // The dialog is dismissed before the email chooser opens.
        dialog.dismiss();
        sendRadioSuggestion(name, website);
    }

    private void sendRadioSuggestion(MaterialEditText name, MaterialEditText website) {
        // Builds two lines, "Radio: name" and "Website: url", from localized labels. An empty
        // website is written as "-".
        String text = getString(R.string.radio) + ": " + name.getText().toString() + "\n" + getString(R.string.website) + ": " + (TextUtils.isEmpty(website.getText()) ? "-" : website.getText().toString());
        AppUtils.sendEmail(this, getString(R.string.add_radio_request), text, getString(R.string.send_via_email));
    }

    private void showAddRadioDialog(View view) {
        // autoDismiss(false) keeps the dialog open so onSaveRadio can show field errors. The name
        // field has no tag here, so saving takes the add path.
        MaterialDialog.Builder builder = new AppDialog(MainActivity.this);
        builder.title(R.string.add_radio);
        builder.customView(R.layout.dialog_own_stream, true);
        builder.positiveText(R.string.ok);
        builder.onPositive(saveRadioCallback());
        builder.negativeText(R.string.back);
        builder.onNegative((dialog, which) -> dialog.dismiss());
        builder.autoDismiss(false);

        dialog = builder.build();
        AppUtils.showDialog(dialog);
    }

    private void showEditRadioDialog(View view) {
        // The list row's tag is its ViewHolder, and that gives the station. Storing the station as
        // the name field's tag lets onSaveRadio and onDeleteRadio find it later.
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_own_stream, null);
        RadioSource station = ((RadioSearchAdapter.ViewHolder) view.getTag()).getRadio();
        ((MaterialEditText) dialogView.findViewById(R.id.met_radio_name)).setText(station.getName());
        dialogView.findViewById(R.id.met_radio_name).setTag(station);
        ((MaterialEditText) dialogView.findViewById(R.id.met_url)).setText(station.getHighQualityUrl());

        MaterialDialog.Builder builder = new AppDialog(MainActivity.this);
        builder.title(R.string.edit_radio);
        builder.customView(dialogView, true);
        builder.positiveText(R.string.ok);
        builder.onPositive(saveRadioCallback());
        builder.negativeText(R.string.back);
        builder.onNegative((dialog, which) -> dialog.dismiss());
        // The neutral delete button removes the station. Like OK, it has to dismiss the dialog
        // itself because autoDismiss is off.
        builder.neutralText(R.string.delete);
        builder.onNeutral(deleteRadioCallback());
        builder.autoDismiss(false);

        dialog = builder.build();
        AppUtils.showDialog(dialog);
    }

    private void showRadioInfoDialog(View view) {
        // The dialog describes the selected station. With none selected, nothing is shown.
        RadioSource station = getViewModel().getSelectedStationData().getValue();

        if (station == null) {
            return;
        }

        MaterialDialog.Builder builder = new AppDialog(MainActivity.this);
        builder.title(station.getName());
        builder.customView(R.layout.dialog_radio_info, true);
        builder.positiveText(R.string.close);
        builder.onPositive((dialog, which) -> dialog.dismiss());

        builder.autoDismiss(false);

        dialog = builder.build();
        // The views are looked up on the built dialog, whose custom view was inflated from the
        // dialog_radio_info layout during build.
        SettingBasic websiteLayout = (SettingBasic) dialog.findViewById(R.id.sb_website);
        SettingBasic urlLayout = (SettingBasic) dialog.findViewById(R.id.sb_url);
        SettingBasic songLayout = (SettingBasic) dialog.findViewById(R.id.sb_song);
        SettingBasic contactUs = (SettingBasic) dialog.findViewById(R.id.sb_contact_us);
        SettingBasic share = (SettingBasic) dialog.findViewById(R.id.sb_share);

        // When isHighQuality() is true the high-quality URL is shown, otherwise the low-quality
        // one.
        String link = getViewModel().isHighQuality() ? station.getHighQualityUrl() : station.getLowQualityUrl();
        String prefix = "http://proxy.example/radio?url=";

        // A stream wrapped in the fixed proxy prefix is shown without it. For example, a link of
        // the form prefix plus "X" is displayed and copied as just "X".
        if (link.startsWith(prefix)) {
            link = link.substring(prefix.length());
        }

        String radioName = station.getName();

        // With a website, a tap opens it in the in-app web view and a long press copies it.
        // Without one, a tap shows an info toast and long press is cleared.
        if (station.getWebsite() != null && !station.getWebsite().isEmpty()) {
            String website = station.getWebsite();
            websiteLayout.setCaption(website);
            websiteLayout.setOnClickListener(v -> openWebsite(website, radioName, v));
            websiteLayout.setOnLongClickListener(v -> copyWebsiteLong(website, v));
        } else {
            websiteLayout.setCaption(getString(R.string.not_available));
            websiteLayout.setOnClickListener(v -> showWebsiteUnavailable(v));
            websiteLayout.setOnLongClickListener(null);
        }

        // The stream URL opens externally on tap and is copied on long press.
        String url = link;
        urlLayout.setCaption(url);
        urlLayout.setOnClickListener(v -> openLink(url, v));
        urlLayout.setOnLongClickListener(v -> copyRadioUrlLong(url, v));

        // The song row reuses the text currently in the player's title view and is hidden when
        // that text is empty.
        String song = binding.playControlsLayout.titleText.getText().toString();

        if (!TextUtils.isEmpty(song)) {
            songLayout.setVisibility(View.VISIBLE);
            songLayout.setCaption(song);
            songLayout.setOnLongClickListener(v -> copySongLong(song, v));
        } else {
            songLayout.setVisibility(View.GONE);
        }

        // Stations the user added themselves have no contact row. For the others, it opens an
        // email about the station.
        if (station.isOwn()) {
            contactUs.setVisibility(View.GONE);
        } else {
            contactUs.setOnClickListener(v -> sendRadioInfoEmail(radioName, v));
        }

        share.setOnClickListener(shareRadioListener(station));

        AppUtils.showDialog(dialog);
    }

    /**
     * Passes the URL and station name as extras to WebViewActivity, then closes the info dialog.
     */
    private void openWebsite(String website, String radioName, View v) {
        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
        intent.putExtra("extra_url", website);
        intent.putExtra("extra_radio_name", radioName);
        startActivity(intent);

        dialog.dismiss();
    }

    private boolean copyWebsiteLong(String website, View v) {
        // Copies the website as plain text. Returning true consumes the long press, so no click
        // follows it.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", website));

        showToast(getString(R.string.value_copied));
        return true;
    }

    private void showWebsiteUnavailable(View v) {
        Toasty.info(MainActivity.this, R.string.website_not_available).show();
    }

    private boolean copyRadioUrlLong(String url, View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", url));

        showToast(getString(R.string.value_copied));
        return true;
    }

    private void openLink(String url, View v) {
        // Exceptions from starting the viewer are ignored, for example when no app handles the
        // URL.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            // ignore
        }
    }

    private void sendRadioInfoEmail(String radioName, View v) {
        // The subject includes the station name. The body is a fixed message.
        AppUtils.sendEmail(this, getString(R.string.radio_info_request_subject, radioName), getString(R.string.email_message), getString(R.string.send_via_email));
    }

    private boolean copySongLong(String songText, View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", songText));

        showToast(getString(R.string.value_copied));
        return true;
    }

    private View.OnClickListener shareRadioListener(RadioSource station) {
        return v -> shareRadio(station, v);
    }

    private void shareRadio(RadioSource station, View v) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The station object is passed as the format argument of the share text, followed by a
        // blank line and the store URL.
        String shareBody = getString(R.string.share_radio_text, station) + "\n\n" + AppUtils.getStoreUrl(this);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));

        getAnalytics().logEvent(this, "shared_radio");
    }

    public MaterialDialog.SingleButtonCallback deleteRadioCallback() {
        return (dialog, which) -> onDeleteRadio(dialog, which);
    }

    private void onDeleteRadio(MaterialDialog dialog, DialogAction action) {
        // The station to delete is read from the tag that showEditRadioDialog set on the name
        // field.
        MaterialEditText name = (MaterialEditText) dialog.getCustomView().findViewById(R.id.met_radio_name);
        RadioSource station = (RadioSource) name.getTag();

        getViewModel().removeStation(station);

        onRadioRemoved(station);
        dialog.dismiss();
    }

    private void onRadioRemoved(RadioSource station) {
        // Clearing the search first resets the filter, so the refreshed list is shown unfiltered.
        binding.nestedScrollRadios.searchField.setText("");
        radioListAdapter.removeOwnRadio(station);
        radioListAdapter.refresh();
        showToast(station.getName() + " " + getString(R.string.own_remove));
    }

    private void onRadioEdited(RadioSource station) {
        binding.nestedScrollRadios.searchField.setText("");
        radioListAdapter.refresh();
        showToast(station.getName() + " " + getString(R.string.own_edit));
    }

    private void onRadioAdded(RadioSource station) {
        binding.nestedScrollRadios.searchField.setText("");
        radioListAdapter.addOwnRadio(this, station);
        radioListAdapter.refresh();
        showToast(station.getName() + " " + getString(R.string.own_add));
    }

    private MaterialDialog.SingleButtonCallback saveRadioCallback() {
        return (dialog, which) -> onSaveRadio(dialog, which);
    }

    /**
     * Both fields are checked before returning, so an empty name and an empty URL show their
     * errors together.
     */
    private void onSaveRadio(MaterialDialog dialog, DialogAction action) {
        MaterialEditText name = (MaterialEditText) dialog.getCustomView().findViewById(R.id.met_radio_name);
        String nameText = name.getText().toString();

        if (nameText.isEmpty()) {
            name.setError(getString(R.string.field_required));
        }

        MaterialEditText url = (MaterialEditText) dialog.getCustomView().findViewById(R.id.met_url);
        String urlText = url.getText().toString();

        if (urlText.isEmpty()) {
            url.setError(getString(R.string.field_required));
        }

        if (nameText.isEmpty() || urlText.isEmpty()) {
            return;
        }

        // The tag is a RadioSource when editing and null when adding. It is passed to isNameTaken
        // along with the typed name.
        Object station = name.getTag();
        boolean exists = getViewModel().isNameTaken(nameText, station);

        if (exists) {
            name.setError(getString(R.string.already_exists));
            return;
        }

        // Editing updates the existing station, while adding creates one through the view model.
        // The dialog closes only after one of these succeeds.
        if (station instanceof RadioSource) {
            RadioSource radio = (RadioSource) station;
            getViewModel().updateStation(radio, nameText, urlText);
            onRadioEdited(radio);
        } else {
            RadioSource newRadio = getViewModel().addStation(nameText, urlText);
            onRadioAdded(newRadio);
        }

        dialog.dismiss();
    }

    private void selectRadio(View view) {
        // The clicked row's tag is its ViewHolder. The station becomes a favourite, and the panel
        // collapses back to the player.
        RadioSearchAdapter.ViewHolder holder = (RadioSearchAdapter.ViewHolder) view.getTag();
        RadioSource station = holder.getRadio();

        getViewModel().addFavorite(station);

        binding.slidingPanel.collapsePanel();
    }

    private boolean showReorderDialog(View v) {
        RecyclerView list = (RecyclerView) LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_reorder, null);
        // Only favourites from the full station list are offered. Sorting by the favourite-order
        // comparator is skipped for zero or one item.
        List<RadioSource> favourites = new ArrayList<>();

        for (RadioSource station : getViewModel().getStations()) {
            if (station.isFavourite()) {
                favourites.add(station);
            }
        }

        if (favourites.size() > 1) {
            Collections.sort(favourites, RadioSource.favouriteOrderComparator());
        }

        ReorderAdapter adapter = new ReorderAdapter(favourites);
        list.setNestedScrollingEnabled(true);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        list.setAdapter(adapter);

        // ItemTouchHelper with ReorderCallback lets rows be dragged inside ReorderAdapter, which
        // holds the working order.
        ReorderCallback callback = new ReorderCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(list);

        MaterialDialog.Builder builder = new AppDialog(MainActivity.this);
        builder.customView(list, true);
        builder.positiveText(R.string.ok);
        builder.onPositive((dialog, which) -> onReorderConfirm(adapter, dialog, which));
        builder.title(getString(R.string.reorder_favourite_radios));

        dialog = builder.build();
        AppUtils.showDialog(dialog);

        return true;
    }

    private void onReorderConfirm(ReorderAdapter adapter, MaterialDialog dialog, DialogAction action) {
        // Orders are numbered from 1 in the dragged order. For example, [C, A, B] gets orders 1, 2
        // and 3, and each station is saved to the database separately.
        List<RadioSource> ordered = adapter.getItems();
        int index = 1;

        for (RadioSource station : ordered) {
            station.setFavouriteOrder(index);
            MyApplication.getDatabase().update(station);

            index++;
        }

        // The list adapter is recreated, the view model resorts its favourites, and the pager is
        // rebuilt, so every view reflects the new order.
        setupPlayerPanel();
        getViewModel().sortFavorites();
        setupRadioPager();

        try {
            // The service is told about the reorder. A disconnected browser throws
            // IllegalStateException, which is ignored.
            mediaBrowser.getTransportControls().sendCustomAction("reorder_radios", null);
        } catch (IllegalStateException e) {
            // ignore
        }
    }

    private void showKeyboard(MaterialEditText name, View view) {
        AppConstants.focusView(name, this);
    }

    private void onShutdownDismiss(MaterialEditText name, DialogInterface di) {
        hideKeyboard();
    }

    ////////////////////
    // Purchases
    ////////////////////

    private BillingManager getBilling() {
        // Created on first use. The factory may give null, which callers check: then no billing
        // launcher is registered and the remove-ads offer is hidden.
        if (billingManager == null) {
            billingManager = new BillingManagerFactory().createBillingManager(this);
        }

        return billingManager;
    }


    private void onForestTitleClick(View v) {
        restartApp(2);
    }

    /**
     * Closes the themes dialog if one is open, then opens the store with the given product
     * preselected.
     */
    private void openThemeStore(String firstPurchasedItem) {
        if (dialog != null) {
            dialog.dismiss();
        }

        openStore(firstPurchasedItem);
    }

    private void onNightLcdPurchaseClick(View v) {
        openThemeStore("black_theme");
    }

    private void onBlackThemeTitleClick(View v) {
        restartApp(3);
    }

    private void onBlackThemePurchaseClick(View v) {
        openThemeStore("black_theme");
    }

    private void onForestIconClick(View v) {
        restartApp(2);
    }

    private void onNightLcdIconClick(View v) {
        restartApp(4);
    }

    private void onGreenIconPurchaseClick(View v) {
        openThemeStore("green_theme");
    }

    private void onBlackThemeIconClick(View v) {
        restartApp(3);
    }

    private void onNightLcdClick(View v) {
        restartApp(4);
    }

    private void onBlackThemeIconPurchaseClick(View v) {
        openThemeStore("black_theme");
    }

    private void onNightLcdIconPurchaseClick(View v) {
        openThemeStore("black_theme");
    }

    private void onGreenThemePurchaseClick(View v) {
        openThemeStore("green_theme");
    }

    private void onOceanIconClick(View v) {
        restartApp(1);
    }

    private void onOceanTitleClick(View v) {
        restartApp(1);
    }

    private void onDaylightIconClick(View v) {
        restartApp(5);
    }

    private void onDaylightPurchaseClick(View v) {
        openThemeStore("light_theme");
    }

    private void onDaylightIconPurchaseClick(View v) {
        openThemeStore("light_theme");
    }

    private void onDaylightClick(View v) {
        restartApp(5);
    }

    /**
     * Stores the theme id passed by the theme handlers (values 1 to 5), calls finish(), which is
     * overridden here to move the task to the back, and starts SplashActivity.
     */
    private void restartApp(int chosenTheme) {
        ThemeUtils.setThemeId(chosenTheme);

        finish();
        Intent intent = new Intent(MainActivity.this, SplashActivity.class);
        startActivity(intent);
    }

    private AnalyticsLogger getAnalytics() {
        if (analytics == null) {
            // Created on first use by AnalyticsLoggerFactory, then reused for every event.
            analytics = new AnalyticsLoggerFactory().createLogger(this);
        }

        return analytics;
    }

    private void openStore(String firstPurchasedItem) {
        // Resets the ads and alarms preferences in the view model before the store opens.
        getViewModel().resetAdsPref();
        getViewModel().resetAlarmsPref();

        Intent intent = new Intent(MainActivity.this, ProductsActivity.class);

        // The preselected product is passed under a key taken from a string resource, and only
        // when it is not empty.
        if (firstPurchasedItem != null && !firstPurchasedItem.isEmpty()) {
            intent.putExtra(getString(R.string.key_first_inapp_item), firstPurchasedItem);
        }

        startActivity(intent);

        getAnalytics().logEvent(this, "screen_enhancements");
    }

    ////////////////////
    // Activity results
    ////////////////////

    private void registerLaunchers() {
        // Registered during onCreate, as required for result launchers. The purchase launcher is
        // registered only when a billing manager exists.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);
        alarmLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAlarmResult);

        if (getBilling() != null) {
            billingLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPurchaseLaunchResult);
        }
    }

    private void onSettingsResult(ActivityResult result) {
        // Acts only on RESULT_OK with data. For example, if the high-quality state is true and the
        // returned extra is false, they differ, so quality is toggled and the new value sent to
        // the service. Equal values or a null state send nothing.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                // The quality extra is compared with the high-quality state, and the toggle only
                // happens when they differ. A null LiveData value means nothing is sent.
                boolean highQuality = data.getBooleanExtra("extras_quality", false);
                if (getViewModel().getHighQualityState().getValue() != null && getViewModel().getHighQualityState().getValue() != highQuality) {
                    // Set before the toggle so that the next queue sync in onChildrenLoaded keeps
                    // changed items instead of swapping them. That sync clears the flag again.
                    MusicService.keepQueueItems = true;
                    sendQualityChange(getViewModel().toggleHighQuality());
                }
            }
        }
    }

    private void sendQualityChange(boolean high) {
        // Sends change_quality with the new flag. If the browser is not connected yet, the same
        // call is repeated after 100 ms, and again each time the exception recurs.
        try {
            Bundle extras = new Bundle();
            extras.putBoolean("quality", high);
            mediaBrowser.getTransportControls().sendCustomAction("change_quality", extras);
        } catch (IllegalStateException e) {
            // delay and retry
            new Handler().postDelayed(() -> retryChangeQuality(high), 100);
        }
    }

    private void retryChangeQuality(boolean high) {
        sendQualityChange(high);
    }

    private void onPurchaseLaunchResult(ActivityResult result) {
        // Passes the launcher result to the billing manager, which reports purchases back through
        // onPurchaseResult.
        getBilling().registerResultLauncher(this, result, this::onPurchaseResult);
    }

    private void onPurchaseResult(Object data) {
        // Only a list of purchased product names is applied. Any other result is ignored.
        if (data instanceof List) {
            applyPurchases((List<String>) data);
        }
    }

    private void onAlarmResult(ActivityResult result) {
        // Runs for any result code, because the alarm screen may have changed the alarms even when
        // it is cancelled.
        updateAlarmLabel();
    }

    ////////////////////
    // Permissions
    ////////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 2 is the storage request from requestStoragePermission. A grant reopens the alarm
        // flow, and a refusal shows an error. Empty results, as after an interrupted request, do
        // nothing.
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The view argument is not used by onClickShowAlarmTimePicker, so passing null is
                // enough.
                onClickShowAlarmTimePicker(null);
            } else if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showErrorToast(getString(R.string.permission_missing));
            }
        }
    }

    private void showPermissionDialog(String message, MaterialDialog.SingleButtonCallback callback) {
        // The rationale dialog has only OK, which runs the given callback.
        MaterialDialog.Builder builder = new AppDialog(MainActivity.this);
        builder.content(message);
        builder.title(R.string.permission_request_title);
        builder.positiveText(R.string.ok);
        builder.onPositive(callback);

        dialog = builder.build();
        AppUtils.showDialog(dialog);
    }

    /**
     * Ads removal
     */

    private void onAdsRemovalClick(ProductItem inAppItem, View view) {
        // Calls the product's purchase callback with null to start buying ads removal, and logs
        // the tap.
        inAppItem.getPurchaseCallback().onResult(null);
        getAnalytics().logEvent(this, "cd_ads_removal");
    }

    public void showConsentDialog() {
        // The flag is set before the dialog is built, so the consent dialog appears at most once
        // while the view model holds that flag.
        if (getViewModel().isConsentDialogShown()) {
            return;
        }

        getViewModel().setConsentDialogShown(true);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_consent, null);
        LinearLayout consentLayout = dialogView.findViewById(R.id.ll_consent);
        LinearLayout privacyLayout = dialogView.findViewById(R.id.ll_privacy);

        // The dialog has two pages, consent and privacy, and starts on consent.
        consentLayout.setVisibility(View.VISIBLE);
        privacyLayout.setVisibility(View.GONE);

        TextView privacyText = dialogView.findViewById(R.id.tv_privacy_and_security);
        Button acceptedButton = dialogView.findViewById(R.id.b_action_personalized);
        TextView nonPersonalizedAdsText = dialogView.findViewById(R.id.tv_action_non_personalized);
        TextView or = dialogView.findViewById(R.id.tv_or);
        Button removeAdsButton = dialogView.findViewById(R.id.b_action_remove_ads);
        TextView privacyBackText = dialogView.findViewById(R.id.tv_back);
        TextView dataUsageText = dialogView.findViewById(R.id.tv_data_usage);
        RecyclerView partnersAd = dialogView.findViewById(R.id.rv_partners);

        acceptedButton.setOnClickListener(button -> onConsentAccept(button));
        nonPersonalizedAdsText.setOnClickListener(text -> onConsentDecline(text));

        // With billing, the "ads_removal" product is fetched and bound to the remove-ads button.
        // The second callback handles purchases or purchase intents. Without billing, the button
        // and its "or" text are hidden.
        if (getBilling() != null) {
            List<String> items = new ArrayList<>();
            items.add("ads_removal");
            getBilling().fetchProducts(this, items, item -> bindAdsRemoval(removeAdsButton, item), createBillingCallback());
        } else {
            or.setVisibility(View.GONE);
            removeAdsButton.setVisibility(View.GONE);
        }

        // The privacy link switches to the privacy page, and back switches to consent again.
        privacyText.setOnClickListener(view -> onPrivacyClick(consentLayout, privacyLayout, view));
        privacyBackText.setOnClickListener(view1 -> {
            consentLayout.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.GONE);
        });

        dataUsageText.setOnClickListener(view -> openPrivacyPolicy(view));
        partnersAd.setLayoutManager(new LinearLayoutManager(this));
        TitleAdapter adapter = new TitleAdapter(this);
        // The partner list shows the providers reported by the consent manager.
        adapter.setItems(getConsentManager().listProviders(this));
        partnersAd.setAdapter(adapter);

        MaterialDialog.Builder dialogBuilder = new AppDialog(this);
        dialogBuilder.customView(dialogView, true);
        // The dialog cannot be cancelled or dismissed automatically, so only the accept, decline
        // or purchase paths close it.
        dialogBuilder.cancelable(false);
        dialogBuilder.autoDismiss(false);
        dialogBuilder.canceledOnTouchOutside(false);

        dialog = dialogBuilder.build();
        AppUtils.showDialog(dialog);
    }

    private void onConsentDecline(View text) {
        dialog.dismiss();
        getConsentManager().setPersonalized(this, false);
        // Setting the personalization triggers onAdsStateChanged through the observer registered in
        // onCreate. setPersonalized runs first so the check in onResume reads the same value.
        getViewModel().getAdsPersonalized().setValue(false);
        getAnalytics().logEvent(this, "consent_not_given");
    }

    private void onConsentAccept(View button) {
        dialog.dismiss();
        // Mirrors onConsentDecline with personalized ads allowed.
        getConsentManager().setPersonalized(this, true);
        getViewModel().getAdsPersonalized().setValue(true);
        getAnalytics().logEvent(this, "consent_given");
    }

    private void openPrivacyPolicy(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link))));
    }

    private void onPrivacyClick(LinearLayout consentLayout, LinearLayout privacyLayout, View view) {
        consentLayout.setVisibility(View.GONE);
        privacyLayout.setVisibility(View.VISIBLE);
        getAnalytics().logEvent(this, "cd_privacy");
    }

    private void bindAdsRemoval(Button removeAdsButton, Object data) {
        // Only the first product in the list is bound to the button, because the loop breaks after
        // one item. An empty list leaves the button without a handler.
        if (data instanceof List) {
            for (ProductItem item : (List<ProductItem>) data) {
                removeAdsButton.setOnClickListener(view -> onAdsRemovalClick(item, view));
                break;
            }
        }
    }

    private ResultCallback createBillingCallback() {
        return data -> handleResult(data);
    }

    private void handleResult(Object data) {
        // A list is a set of completed purchases and is applied. An Intent starts the purchase
        // flow through billingLauncher, which exists whenever a billing manager does.
        if (data instanceof List) {
            applyPurchases((List<String>) data);
        } else if (data instanceof Intent) {
            billingLauncher.launch((Intent) data);
        }
    }

    private void applyPurchases(List<String> purchases) {
        // Each purchase is applied in turn, and then the current dialog is closed.
        for (String purchase : purchases) {
            applyProductPurchase(purchase);
        }

        dialog.dismiss();
    }

    private void applyProductPurchase(String purchase) {
        // Saves "key_inapp_" plus the product name with value "1". For example, "green_theme"
        // writes key_inapp_green_theme, which showThemesDialog reads to unlock the forest theme.
        AppSetting setting = new AppSetting("key_inapp_" + purchase, "1");
        setting.save();

        getViewModel().resetAdsPref();

        // Buying ads removal hides the ad area at once and removes the list margins.
        if ("ads_removal".equals(purchase)) {
            binding.adLayout.setVisibility(View.GONE);
            removeMargins(binding.nestedScrollRadios.radioList);
        }
    }

    private void removeMargins(RecyclerView list) {
        // Margins can be changed only on margin layout params. requestLayout applies the change.
        if (list.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) list.getLayoutParams()).setMargins(0, 0, 0, 0);
            list.requestLayout();
        }
    }

    private AdConsentProvider getConsentManager() {
        if (consentManager == null) {
            // Created on first use and reused by showAds, consent requests and the provider list.
            consentManager = new AdConsentProviderFactory().createProvider(this);
        }

        return consentManager;
    }

    ////////////////////
    // View model
    ////////////////////

    private PlayerViewModel getViewModel() {
        if (viewModel == null) {
            // ViewModelProvider returns the same PlayerViewModel for this activity across
            // configuration changes.
            viewModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        }

        return viewModel;
    }

    ////////////////////
    // Volume
    ////////////////////

    private void registerVolumeObserver() {
        // Observes all system settings, including nested URIs, and on each change reads the music
        // stream volume. The value is converted to a percent with PlaybackUtils and passed to the
        // view model.
        volumeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                // Volume changes are not passed to the view model while
                // PlayerViewModel.sleepFadeOutActive is set.
                if (!PlayerViewModel.sleepFadeOutActive) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int absoluteVolume = PlaybackUtils.volumeToPercent(audioManager, currentVolume, AudioManager.STREAM_MUSIC);
                    getViewModel().updateVolumeLevel(absoluteVolume);
                }
            }
        };

        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }

    private void unregisterVolumeObserver() {
        // Safe to call twice: the null check and the reset make the second call do nothing.
        if (volumeObserver != null) {
            getContentResolver().unregisterContentObserver(volumeObserver);
            volumeObserver = null;
        }
    }

    private void syncSliderValue(Integer value) {
        // Slider updates driven by the view model also fire the slider's change listener, and so
        // reach applyVolume.
        binding.volumeSlider.setValue(value);
    }

    private void onSliderChanged(Slider slider, float value, boolean fromUser) {
        // Rounds the slider value to an int percent. For example, 42.6 becomes 43.
        getViewModel().applyVolume(Math.round(value));
    }

    ////////////////////
    // Panel
    ////////////////////

    private void collapsePanelIfOpen() {
        // Runs once, 300 ms after setup. If the panel is expanded, it is collapsed and then
        // expanded again in the same step.
        if (binding.slidingPanel.isPanelExpanded()) {
            binding.slidingPanel.collapsePanel();
            binding.slidingPanel.expandPanel();
        }
    }

    @Override
    public void finish() {
        // finish() does not destroy this activity: it moves the whole task to the back. restartApp
        // relies on this call before starting the splash screen.
        moveTaskToBack(true);
    }

    @Override
    public void onBackPressed() {
        // Back also moves the task to the back instead of finishing.
        moveTaskToBack(true);
    }

    ////////////////////
    // Toasts
    ////////////////////

    public void showErrorToast(String message) {
        // Cancels the previous toast so error and normal messages never queue behind each other.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toasty.error(this, message);
        toast.show();
    }

    public void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toasty.normal(this, message);
        toast.show();
    }

    ////////////////////
    // Alarm picker
    ////////////////////

    private void restoreTimePicker() {
        // After recreation, a picker restored by the fragment manager under this tag is given a
        // new listener bound to this instance.
        TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager().findFragmentByTag("RadioStartTimepicker");
        if (tpd != null) {
            tpd.setOnTimeSetListener(createAlarmTimeListener());
        }
    }

    public TimePickerDialog.OnTimeSetListener createAlarmTimeListener() {
        // Adapts the picker's callback to onAlarmTimeSet. The seconds value is passed along but
        // unused.
        return (view1, hourOfDay, minute, second) -> onAlarmTimeSet(view1, hourOfDay, minute, second);
    }

    private void onAlarmTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // createAlarm returns null when no alarm was made. Then neither the label nor the toast
        // changes.
        Alarm alarm = getViewModel().createAlarm(hourOfDay, minute);

        if (alarm != null) {
            updateAlarmLabel();
            showToast(alarm.getDescription(this));
        }
    }

    private void resetAlarmLabel() {
        // Returns the alarm views to the no-alarm state without asking the view model.
        binding.alarmSwitch.setIconEnabled(false);
        binding.alarmText.setText(getString(R.string.no_time));
        binding.alarmText.setContentDescription(getString(R.string.accessibility_set_radio_alarm));
    }

    ////////////////////
    // Timer
    ////////////////////

    private void observeTimer() {
        // Every remaining-time value from the view model updates the timer label.
        getViewModel().getRemainingTime().observe(this, this::updateTimerLabel);
    }

    private void updateTimerLabel(Long remainingTime) {

        // Zero or a negative value means no timer, so no_time is shown and the icon disabled. For
        // example, a positive value is formatted by AppUtils.formatTime and appears in both the
        // text and the accessibility description.
        if (remainingTime <= 0) {
            binding.timerText.setText(getString(R.string.no_time));
            binding.timerText.setContentDescription(getString(R.string.accessibility_set_timer));
            binding.timerSwitch.setIconEnabled(false);
        } else {
            String description = AppUtils.formatTime(remainingTime);
            binding.timerText.setText(description);
            binding.timerText.setContentDescription(getString(R.string.accessibility_shutdown_after, description));
            binding.timerSwitch.setIconEnabled(true);
        }

    }

    ////////////////////
    // Lifecycle
    ////////////////////

    @Override
    protected void onResume() {
        super.onResume();

        // Checked again on each resume, so a purchase made in another screen hides the ads here
        // too.
        if (!getViewModel().displayAds()) {
            binding.adLayout.setVisibility(View.GONE);
            removeMargins(binding.nestedScrollRadios.radioList);
        } else {
            // A null personalization means consent has not been resolved yet, so it is requested.
            // Otherwise the stored personalization is compared with it, and setValue is called
            // only on a change, because LiveData notifies observers on every setValue, which would
            // show the ads again.
            if (getViewModel().getAdsPersonalized().getValue() == null) {
                // The consent manager reports back through onConsentResult.
                getConsentManager().requestConsent(this, this::onConsentResult);
            } else {
                boolean state = getConsentManager().isPersonalized(this);
                if (getViewModel().getAdsPersonalized().getValue() != state) {
                    getViewModel().getAdsPersonalized().setValue(state);
                }
            }

        }

        // Registered on each resume and removed in onPause, so volume changes are followed only
        // while the screen is in the foreground.
        registerVolumeObserver();
    }

    private void onConsentResult(Object data) {
        // Three string results are understood: "true" and "false" set the personalization, and
        // "showConsentDialog" opens the consent dialog. Any other value is ignored.
        if (data.equals("true")) {
            getViewModel().getAdsPersonalized().setValue(true);
        } else if (data.equals("false")) {
            getViewModel().getAdsPersonalized().setValue(false);
        } else if (data.equals("showConsentDialog")) {
            showConsentDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops volume updates while the activity is not in the foreground.
        unregisterVolumeObserver();
    }

    ////////////////////
    // Media browser
    ////////////////////

    @Override
    protected void onStart() {
        super.onStart();
        // Transport controls work only between connect here and disconnect in onStop. Calls
        // outside that window throw IllegalStateException, which each caller catches.
        mediaBrowser.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mediaBrowser.disconnect();
    }

    /**
     * Connects to MusicService through MediaConnector and syncs the controller queue whenever
     * children load.
     */
    private class RadioMediaBrowser extends MediaConnector {

        private RadioMediaBrowser(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onControllerReady(MediaControllerCompat mediaController) {

        }

        @Override
        protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            MediaControllerCompat controller;

            try {
                // If no controller is available yet, this load is skipped.
                controller = getMediaController();
            } catch (IllegalStateException e) {
                return;
            }

            // Keeps the controller queue in step with the loaded children, matched by media id. A
            // queue item whose id is missing from the children is removed. A queue item whose
            // title or subtitle differs from its child is replaced by the child's description,
            // unless MusicService.keepQueueItems is set. Afterwards every child whose id is not yet
            // queued is appended. For example, queue [1, 2] and children [2', 3], where 2' has a
            // new title, leads to 1 being removed, 2 being replaced by 2', and 3 being appended.
            if (controller.getQueue() != null) {
                for (MediaSessionCompat.QueueItem item : controller.getQueue()) {
                    MediaBrowserCompat.MediaItem toRemove = null;
                    // For each queue item, toRemove becomes the child with the same id but
                    // different text, while idOk marks an identical match. If neither is set, no
                    // child has that id.
                    boolean idOk = false;

                    // only the first child with the same media id is compared
                    for (MediaBrowserCompat.MediaItem child : children) {
                        if (item.getDescription().getMediaId().equals(child.getMediaId())
                                && (!TextUtils.equals(item.getDescription().getTitle(), child.getDescription().getTitle())
                                || !TextUtils.equals(item.getDescription().getSubtitle(), child.getDescription().getSubtitle()))) {
                            toRemove = child;
                            break;
                        } else if (item.getDescription().getMediaId().equals(child.getMediaId())) {
                            idOk = true;
                            break;
                        }
                    }

                    if (toRemove != null) {
                        // While MusicService.keepQueueItems is set (onSettingsResult sets it before a
                        // quality change), a changed item is left as it is instead of being
                        // swapped. The continue below still stops it from being removed as
                        // unknown.
                        if (!MusicService.keepQueueItems) {
                            controller.removeQueueItem(item.getDescription());
                            controller.addQueueItem(toRemove.getDescription());
                        }

                        continue;
                    }

                    if (!idOk) {
                        controller.removeQueueItem(item.getDescription());
                    }
                }
            }

            // Reads the controller queue again for each child, so items just replaced or removed
            // above are accounted for before anything is appended.
            for (MediaBrowserCompat.MediaItem child : children) {
                boolean alreadyAdded = false;
                if (controller.getQueue() != null) {
                    for (MediaSessionCompat.QueueItem item : controller.getQueue()) {
                        if (item.getDescription().getMediaId().equals(child.getMediaId())) {
                            alreadyAdded = true;
                            break;
                        }
                    }
                }

                if (!alreadyAdded) {
                    controller.addQueueItem(child.getDescription());
                }
            }

            // The flag is cleared after one sync, so it affects only the first children load after
            // a quality change.
            if (MusicService.keepQueueItems) {
                MusicService.keepQueueItems = false;
            }
        }
    }

    private class MediaControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Only STATE_PLAYING counts as playing. A null state, as well as paused, buffering or
            // any other state, counts as not playing.
            isPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;

            // updatePlayButton runs first so the icon's tag is set before updatePlayIcon unboxes
            // it.
            updatePlayButton(isPlaying);

            // STATE_NONE leaves the icon and descriptions unchanged. A null state is handled like
            // a stopped one.
            if (state == null || state.getState() != PlaybackStateCompat.STATE_NONE) {
                if (isPlaying) {
                    updatePlayIcon(true);
                    binding.ivPlayControlIcon.setContentDescription(getString(R.string.accessibility_stop));
                    binding.ivPlayControl.setContentDescription(getString(R.string.accessibility_stop));
                } else {
                    updatePlayIcon(false);
                    binding.ivPlayControlIcon.setContentDescription(getString(R.string.accessibility_play));
                    binding.ivPlayControl.setContentDescription(getString(R.string.accessibility_play));
                    // Leaving the playing state also stops the view model's volume monitor.
                    getViewModel().cancelVolumeMonitor();
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // The media id holds the station id as a decimal string. It is parsed, and the
            // matching station is selected in the view model.
            if (metadata != null && binding != null) {

                RadioSource station = getViewModel().findStationById(Integer.parseInt(metadata.getDescription().getMediaId()));
                getViewModel().selectStation(station);

                binding.playControlsLayout.titleText.setSelected(true);
                // The title view shows the metadata's artist field. setSelected(true) lets a
                // marquee label scroll.
                binding.playControlsLayout.titleText.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            }
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            super.onExtrasChanged(extras);

            // Skip next and previous requests from the service move the pager one page.
            // onPageSelected then selects and plays that station.
            if (extras.getBoolean("com.cylerex.radio.EXTRA.SKIP_NEXT", false)) {
                binding.playControlsLayout.pager.arrowScroll(View.FOCUS_RIGHT);
            } else if (extras.getBoolean("com.cylerex.radio.EXTRA.SKIP_PREV", false)) {
                binding.playControlsLayout.pager.arrowScroll(View.FOCUS_LEFT);
            }
        }
    }

    private void hideKeyboard() {
        // When nothing has focus, a new unattached View is used, so hideSoftInputFromWindow still
        // gets a view to read a window token from.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();

        if (view == null) {
            view = new View(MainActivity.this);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    //////////////////////
    // Play button
    //////////////////////

    private void updatePlayButton(boolean isPlaying) {
        // Seeds the icon only when it has no tag yet, so later calls do nothing. The tag is set to
        // the animation id matching the current state, which is the id updatePlayIcon compares
        // against.
        Object tag = binding.ivPlayControlIcon.getTag();
        if (tag == null) {
            binding.ivPlayControlIcon.setImageResource(isPlaying ? R.drawable.animation_stop_to_play : R.drawable.animation_play_to_stop);
            binding.ivPlayControlIcon.setTag(isPlaying ? R.drawable.animation_play_to_stop : R.drawable.animation_stop_to_play);
        }
    }

    /**
     * One page per favourite, each showing the station name. Swiping selects the station, adds it
     * as a favourite and tells the service to play it.
     */
    public class RadioPagerAdapter extends PagerAdapter {
        private final List<RadioSource> radios;

        public RadioPagerAdapter(List<RadioSource> radios) {
            // Keeps the list it is given rather than a copy. The page listener below captures the
            // same list.
            this.radios = radios;

            binding.playControlsLayout.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Updates the arrows, marks the station as a favourite and sends select_radio
                    // with its id. A disconnected browser throws IllegalStateException, which is
                    // ignored.
                    updatePageArrows(position, radios.size());
                    RadioSource radio = getRadios().get(position);
                    getViewModel().addFavorite(radio);

                    try {
                        Bundle extras = new Bundle();
                        extras.putInt("id_radio", radio.getId());
                        mediaBrowser.getTransportControls().sendCustomAction("select_radio", extras);
                    } catch (IllegalStateException e) {
                        // ignore
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        @Override
        public int getCount() {
            return radios.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a plain identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The index is taken modulo the list size. Since getCount equals the size, it is the
            // position itself; for example, position 2 of 3 is item 2.
            LinearLayout layout = createRadioLabel(radios.get(position % radios.size()).getName());
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((LinearLayout) view);
        }

        public List<RadioSource> getRadios() {
            return radios;
        }

        private LinearLayout createRadioLabel(String text) {
            TextView label = new TextView(MainActivity.this);
            // The text colour follows the theme's main foreground colour key. Size and side
            // padding come from resources.
            label.setTextColor(ContextCompat.getColor(getApplicationContext(), ThemeUtils.getColorRes(ColorKeys.main_foreground_color.toString())));
            label.setTextSize(getResources().getInteger(R.integer.song_text_slider_size));
            label.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_lr_radio_slider_item), 0, getResources().getDimensionPixelSize(R.dimen.padding_lr_radio_slider_item), 0);
            label.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            label.setText(text);

            // A marquee needs a single line and a selected view to scroll. A repeat limit of -1
            // makes it scroll without end.
            label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            label.setMarqueeRepeatLimit(-1);
            label.setSingleLine();
            label.setSelected(true);

            // The label sits in a vertical LinearLayout that wraps its content and centres it, and
            // that layout is the page returned to the pager.
            LinearLayout linearLayout = new LinearLayout(MainActivity.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(label);
            return linearLayout;
        }
    }
}
