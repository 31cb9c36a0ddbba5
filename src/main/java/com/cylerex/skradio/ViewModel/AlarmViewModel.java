/*
 * Rings an alarm and exposes its status, title and subtitle as LiveData for the screen. startAlarm
 * loads the alarm and starts a network watch that waits up to 10 seconds for connectivity, then
 * loadAlarmSource picks the station stream or the default alarm sound. startPlayback requests
 * audio focus, then plays a stream with ExoPlayer or the default sound with a looping MediaPlayer.
 * The music stream volume is saved before it is changed and is restored by releasePlayback.
 * Stopping, dismissing, clearing the ViewModel or losing focus all end in releasePlayback, which
 * also cancels pending timers and the connectivity receiver.
 */
package com.cylerex.skradio.ViewModel;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.BlankActivity;
import com.cylerex.skradio.Services.AlarmStartReceiver;
import com.cylerex.skradio.utils.AlarmPrefs;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.utils.PlaybackUtils;
import com.cylerex.skradio.platform.analytics.AnalyticsLogger;
import com.cylerex.skradio.platform.analytics.AnalyticsLoggerFactory;
import com.cylerex.skradio.model.Alarm;
import com.cylerex.skradio.model.AlarmController;
import com.cylerex.skradio.model.AppSetting;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * As the focus listener, losing audio focus stops the alarm.
 */
public class AlarmViewModel extends AndroidViewModel implements AudioManager.OnAudioFocusChangeListener {

    private MediaPlayer mediaPlayer;
    private SimpleExoPlayer exoPlayer;
    /**
     * Guards startAlarm so that only the first call does anything.
     */
    private boolean alarmStarted = false;
    /**
     * Set by stopAlarm and cleared by loadAlarmSource; playWithMediaPlayer checks it after
     * starting, so a player started after a stop is shut down at once.
     */
    private boolean stopped;
    /**
     * Chooses the player in startPlayback: MediaPlayer for the default sound, ExoPlayer for a
     * station stream.
     */
    private boolean usingFallback;
    /**
     * Music stream volume captured by prepareVolume before adjustVolume changes it;
     * releasePlayback writes it back.
     */
    private int savedVolume;
    private Uri alarmUri;
    /**
     * Set only by dismiss; while false, releasePlayback may disable the stored alarms.
     */
    private boolean finished;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private BroadcastReceiver connectivityReceiver;
    private AudioManager audioManager;
    private AlarmController alarm;
    private AudioFocusRequest focusRequest;
    private Runnable volumeRunnable;
    private Handler volumeHandler;
    /**
     * Starts as the "please wait" text and is replaced by the no-connection message or by stream
     * titles from metadata.
     */
    private final MutableLiveData<String> statusText = new MutableLiveData<>(getApplication().getString(R.string.please_wait));
    private final MutableLiveData<String> titleText = new MutableLiveData<>("");
    private final MutableLiveData<String> subtitle = new MutableLiveData<>("");
    private AnalyticsLogger analytics;
    private AppSetting adsRemovalPref;
    private AppSetting fullAlarmsPref;

    public AlarmViewModel(Application app) {
        super(app);
    }

    /**
     * Picks the high or low quality station URL from the preference, uses the default alarm when
     * there is no station, no network or any exception, then starts playback unless playback
     * should be skipped.
     */
    private void loadAlarmSource() {
        stopped = false;

        try {
            String alarmPath = null;
            // When startAlarm got an id of zero or less, alarm is null and this throws; the catch
            // below then selects the default sound.
            if (alarm.getAlarm().getStation() != null) {
                if (AlarmPrefs.isHqSet(getApplication()))
                    alarmPath = alarm.getAlarm().getStation().getHighQualityUrl();
                else
                    alarmPath = alarm.getAlarm().getStation().getLowQualityUrl();
            }

            // The network is checked again because this runs either after connectivity arrived or
            // after the 10 second timeout, when it may still be offline.
            if (alarmPath != null && AppUtils.isNetworkAvailable(getApplication())) {
                usingFallback = false;
                alarmUri = Uri.parse(alarmPath);
            } else {
                // Use the default alarm
                usingFallback = true;
                alarmUri = PlaybackUtils.getDefaultAlarmUri();
            }
        } catch (Exception e) {
            // Use the default alarm
            usingFallback = true;
            alarmUri = PlaybackUtils.getDefaultAlarmUri();
        }

        // When skipped, the alarm is stopped and shown as a notification instead of ringing.
        if (!AppUtils.shouldSkipPlayback(getApplication())) {
            startPlayback();
        } else {
            // Playback skipped, dismiss the alarm
            stopAlarm();
            AlarmStartReceiver.showAlarmNotification(getApplication());
            BlankActivity.start(getApplication());
        }
    }


    /**
     * Builds an ExoPlayer that keeps a network wake lock, reads through the shared OkHttp client
     * and switches to MediaPlayer with the default sound on any playback error.
     */
    private void preparePlayer(Uri uri) {
        Context context = getApplication();
        exoPlayer = new SimpleExoPlayer.Builder(context).build();
        exoPlayer.setWakeMode(C.WAKE_MODE_NETWORK);

        String url = uri.toString();
        String userAgent;

        // The user agent depends on the URL prefix.
        if (url.startsWith("http://streams.example/radio"))
            userAgent = PlaybackUtils.getUserAgent();
        else
            userAgent = Util.getUserAgent(context, context.getPackageName());

        com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource.Factory dataSource =
                new com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource.Factory(PlaybackUtils.getHttpClient());
        dataSource.setUserAgent(userAgent);

        MediaSource mediaSource;
        // HLS streams get the M3U8 MIME type set explicitly; all other URLs use a progressive
        // source.
        if (PlaybackUtils.isHls(url)) {
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSource);
            MediaItem.Builder builder = new MediaItem.Builder();
            builder.setUri(uri);
            builder.setMimeType(MimeTypes.APPLICATION_M3U8);
            mediaSource = factory.createMediaSource(builder.build());

        } else {
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSource);
            MediaItem.Builder builder = new MediaItem.Builder();
            builder.setUri(uri);
            mediaSource = factory.createMediaSource(builder.build());
        }

        exoPlayer.setMediaSource(mediaSource);

        exoPlayer.prepare();
        exoPlayer.addMetadataOutput(this::showMetadataTitle);
        // Playback begins by itself once the source has buffered enough.
        exoPlayer.setPlayWhenReady(true);

        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Uri defaultAlarm = PlaybackUtils.getDefaultAlarmUri();
                // An error while playing the default sound itself is not retried; exoPlayer stays
                // assigned and is released later by releasePlayback.
                if (!uri.equals(defaultAlarm)) {
                    playWithMediaPlayer(defaultAlarm);
                }
            }
        });
    }

    /**
     * Tries up to three sources: the given URI, the default alarm URI if it is different, and the
     * bundled raw alarm sound, logging an analytics event when the last is used;
     * MediaPlayer.create returns null when a source cannot be opened.
     */
    private void playWithMediaPlayer(Uri uri) {
        // Play with MediaPlayer, falling back to the bundled alarm sound
        Application application = getApplication();
        mediaPlayer = MediaPlayer.create(application, uri);
        if (mediaPlayer == null) {
            Uri defaultAlarm = PlaybackUtils.getDefaultAlarmUri();
            if (!uri.equals(defaultAlarm)) {
                mediaPlayer = MediaPlayer.create(application, defaultAlarm);
            }
        }
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(application, PlaybackUtils.getRawResourceUri(application, R.raw.alarm));
            getAnalytics().logEvent(getApplication(), "alarm_triggered_default");
        }
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        // releasePlayback has already run when stopped is true, so a player created now would
        // otherwise keep looping.
        if (stopped) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * With full alarms and increasing volume it starts at 10 percent and steps up every 5 seconds.
     * With full alarms and a fixed volume it uses the alarm volume but at least 20 percent (15
     * becomes 20, 50 stays 50). Without full alarms it only lifts a volume below 20 percent up to
     * 20. With full alarms but no loaded alarm it changes nothing.
     */
    private void adjustVolume(AudioManager audioManager) {
        if (hasFullAlarms()) {
            if (alarm != null && alarm.getAlarm() != null && alarm.getAlarm().isIncreaseVolume()) {
                // Start quietly and raise the volume step by step

                int alarmVolume = 10;
                int calculatedVolume = PlaybackUtils.percentToVolume(audioManager, alarmVolume, AudioManager.STREAM_MUSIC);
                PlaybackUtils.setVolume(audioManager, calculatedVolume, AudioManager.STREAM_MUSIC);

                // raiseVolumeStep posts this same runnable again, so the steps continue until the
                // limit is reached or releasePlayback removes it.
                volumeRunnable = () -> raiseVolumeStep(audioManager, AudioManager.STREAM_MUSIC);

                // This Handler runs on the looper of the thread that called startAlarm.
                volumeHandler = new Handler();
                volumeHandler.postDelayed(volumeRunnable, 5000);
            } else if (alarm != null && alarm.getAlarm() != null) {
                int alarmVolume = 20;
                if (alarm.getAlarm().getVolume() >= alarmVolume)
                    alarmVolume = alarm.getAlarm().getVolume();

                int calculatedVolume = PlaybackUtils.percentToVolume(audioManager, alarmVolume, AudioManager.STREAM_MUSIC);
                PlaybackUtils.setVolume(audioManager, calculatedVolume, AudioManager.STREAM_MUSIC);
            }
        } else if (PlaybackUtils.volumeToPercent(audioManager, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.STREAM_MUSIC) < 20) {
            PlaybackUtils.setVolume(audioManager, PlaybackUtils.percentToVolume(audioManager, 20, AudioManager.STREAM_MUSIC), AudioManager.STREAM_MUSIC);
        }
    }

    private void saveVolume(AudioManager audioManager) {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Saving must come before adjusting, or releasePlayback would restore the adjusted level
     * instead of the user's.
     */
    private void prepareVolume() {
        AudioManager audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);

        saveVolume(audioManager);

        adjustVolume(audioManager);
    }

    /**
     * The field is cleared so a second call skips unregisterReceiver, which throws for a receiver
     * that is not registered.
     */
    private void unregisterConnectivity() {
        if (connectivityReceiver != null) {
            getApplication().unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void abandonFocusRequest() {
        if (audioManager != null && focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        }
    }

    private void abandonLegacyFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(AlarmViewModel.this);
        }
    }

    /**
     * Without full alarms, every stored alarm, this one included, is disabled when the alarm ends
     * without a dismiss.
     */
    private void stopOtherAlarms() {
        if (!hasFullAlarms()) {
            for (Alarm otherAlarm : Alarm.getAll()) {
                otherAlarm.disable();
            }
        }
    }

    /**
     * Tears down everything started for the alarm and can run more than once, because each step
     * checks or clears its own state.
     */
    private void releasePlayback() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The volume steps are cancelled before the saved volume is restored so a later step
        // cannot override it.
        if (volumeHandler != null && volumeRunnable != null) {
            volumeHandler.removeCallbacks(volumeRunnable);
        }

        AudioManager audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
        PlaybackUtils.setVolume(audioManager, savedVolume, AudioManager.STREAM_MUSIC);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            abandonFocusRequest();
        } else { //noinspection deprecation
            abandonLegacyFocus();
        }

        // Cancelling the timeout keeps onNoConnection from starting playback after the alarm has
        // ended.
        if (timeoutHandler != null && timeoutRunnable != null)
            timeoutHandler.removeCallbacks(timeoutRunnable);

        unregisterConnectivity();

        if (!finished) {
            stopOtherAlarms();
        }
    }


    private AnalyticsLogger getAnalytics() {
        if (analytics == null) {
            analytics = new AnalyticsLoggerFactory().createLogger(getApplication());
        }
        return analytics;
    }

    /**
     * The stored value must parse as an integer; 1 means full alarms are unlocked.
     */
    private boolean hasFullAlarms() {
        if (fullAlarmsPref == null)
            fullAlarmsPref = new AppSetting("key_inapp_full_alarms");

        return Integer.parseInt(fullAlarmsPref.getValue()) == 1;
    }

    /**
     * Playback starts through whichever comes first: a connected broadcast or the 10 second
     * timeout. The volume is prepared right away, before either has fired.
     */
    private void startNetworkWatch() {
        timeoutRunnable = this::onNoConnection;
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(timeoutRunnable, 10000);

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();

                // Unregistering here keeps later connectivity changes from loading the source a
                // second time.
                if (isConnected) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    unregisterConnectivity();
                    loadAlarmSource();
                }
            }
        };

        getApplication().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        prepareVolume();

        getAnalytics().logEvent(getApplication(), "alarm_triggered");
    }

    /**
     * Called when no connection arrived within 10 seconds; loadAlarmSource then normally falls
     * back to the default sound.
     */
    private void onNoConnection() {
        statusText.setValue(getApplication().getString(R.string.no_connection));
        unregisterConnectivity();
        loadAlarmSource();
    }

    /**
     * Matches the pattern against the string form of the first metadata entry; each match
     * overwrites the status, so the last match is shown.
     */
    private void showMetadataTitle(Metadata metadata) {
        Pattern p = PlaybackUtils.METADATA_TITLE_PATTERN;
        String title = metadata.get(0).toString();
        Matcher m = p.matcher(title);
        while (m.find()) {
            statusText.setValue((m.group(1)));
        }
    }

    /**
     * Stops stepping once the volume is above 60 percent of the maximum; with a maximum of 15 the
     * limit is 9.0, so a volume of 9 is raised once more and the next check ends the steps.
     */
    private void raiseVolumeStep(AudioManager audioManager, int streamType) {
        int currentVolume = audioManager.getStreamVolume(streamType);
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        if (currentVolume <= maxVolume * 0.6) {
            PlaybackUtils.raiseVolume(audioManager, streamType);
            volumeHandler.postDelayed(volumeRunnable, 5000);
        }
    }

    /**
     * Focus is requested before any player starts, using the API 26 request where it is available.
     */
    private void startPlayback() {
        audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestFocusApi26();
        } else { //noinspection deprecation
            requestFocusLegacy();
        }

        if (usingFallback)
            playWithMediaPlayer(alarmUri);
        else {
            preparePlayer(alarmUri);
        }
    }

    /**
     * Delayed focus gain is accepted, and focus changes are delivered on the calling thread;
     * playback in startPlayback goes ahead whatever the request returns.
     */
    @TargetApi(26)
    private void requestFocusApi26() {
        AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        focusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(this, new Handler())
                        .build();
        audioManager.requestAudioFocus(focusRequest);
    }


    private void requestFocusLegacy() {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * An id above zero loads the alarm and fills the title with the station name (empty when there
     * is none) and the subtitle with the station website.
     */
    public void startAlarm(int alarmID) {
        if (!alarmStarted) {
            alarmStarted = true;
            if (alarmID > 0) {
                alarm = new AlarmController(alarmID);
                titleText.setValue(alarm.getAlarm().getStation() != null ? alarm.getAlarm().getStation().getName() : "");
                subtitle.setValue(alarm.getAlarm().getStationWebsite());
            }
            startNetworkWatch();
        }
    }

    /**
     * Stops and releases playback.
     */
    public void stopAlarm() {
        // stopped must be set before releasing so a MediaPlayer created afterwards is shut down at
        // once.
        stopped = true;
        releasePlayback();
    }

    /**
     * Returns true unless the ads removal was purchased
     *
     * @return true if ads should be shown, false otherwise
     */
    public boolean displayAds() {
        if (adsRemovalPref == null)
            adsRemovalPref = new AppSetting("key_inapp_ads_removal");

        // Any stored value other than 1, such as 0, means ads are shown.
        return Integer.parseInt(adsRemovalPref.getValue()) != 1;
    }

    public MutableLiveData<String> getSubtitle() {
        return subtitle;
    }

    public int getPostponeMinutes() {
        // Returns 0 when no alarm was loaded.
        return alarm != null ? alarm.getAlarm().getPostpone() : 0;
    }

    public MutableLiveData<String> getTitle() {
        return titleText;
    }

    public MutableLiveData<String> getStatusText() {
        return statusText;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every loss, including transient and duck-able losses, has a negative value, so any loss
        // stops the alarm; gains are positive and ignored.
        if (focusChange <= 0) {
            // Focus lost: stop the alarm
            stopAlarm();
            AlarmStartReceiver.showAlarmNotification(getApplication());
            BlankActivity.start(getApplication());
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Frees the players and restores the volume when the ViewModel is destroyed; without a
        // dismiss, finished is still false here.
        releasePlayback();
    }

    public void dismiss() {
        // Set before stopAlarm so releasePlayback leaves the stored alarms enabled, then the
        // controller handles the dismissal itself.
        finished = true;
        stopAlarm();
        if (alarm != null)
            alarm.dismiss();
    }
}
