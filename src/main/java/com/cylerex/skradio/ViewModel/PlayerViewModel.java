/*
 * Backs the player screen. It loads all stations, picks the selected station, builds a sorted
 * favorites list, resumes any sleep timer whose saved end time lies in the future, and reads the
 * music volume as a percentage. The selected station, remaining sleep time, volume level and
 * quality flag are LiveData for observers. A static CountDownTimer drives the sleep timer, and its
 * end time is kept in AlarmPrefs so a later instance can resume it. When it finishes, the music
 * stream fades one step per second, a stop media-button intent is sent and the earlier volume is
 * restored. Adding, editing and deleting a station writes to the database and also updates the
 * in-memory station and favorites lists.
 */
package com.cylerex.skradio.ViewModel;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.media.session.MediaButtonReceiver;

import com.cylerex.atradio.R;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.data.RadioDatabase;
import com.cylerex.skradio.utils.AlarmPrefs;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.utils.PlaybackUtils;
import com.cylerex.skradio.utils.text.StringDistance;
import com.cylerex.skradio.platform.analytics.AnalyticsLogger;
import com.cylerex.skradio.platform.analytics.AnalyticsLoggerFactory;
import com.cylerex.skradio.model.Alarm;
import com.cylerex.skradio.model.AppSetting;
import com.cylerex.skradio.model.RadioSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerViewModel extends AndroidViewModel {
    /**
     * Static and public, so other classes can read it: true from the end of a countdown until
     * restoreVolume runs or the next finishSleepTimer call.
     */
    public static boolean sleepFadeOutActive = false;
    private final MutableLiveData<Boolean> adsPersonalized = new MutableLiveData<>();
    private MutableLiveData<RadioSource> selectedStationData;
    private List<RadioSource> favorites;
    private MutableLiveData<Long> remainingTime;
    private MutableLiveData<Integer> volumeLevel;
    private AppSetting adsRemovalPref;
    private List<RadioSource> stations;
    // One countdown for all instances: a new instance's resumed timer replaces an older one's.
    private static CountDownTimer sleepTimer;
    private AppSetting fullAlarmsPref;
    private AnalyticsLogger eventTracker;
    /**
     * Starts true and is turned off by the first full check in shouldShowRateMe.
     */
    private boolean rateMeEligible = true;
    /**
     * Volume percentage captured when the fade starts; restoreVolume converts it back to stream
     * units.
     */
    private int savedVolume;
    /**
     * Zero means not loaded yet; getSleepMinutes then reads it from AlarmPrefs.
     */
    private int sleepMinutes;
    /**
     * The runnable and its handler are created per fade in finishSleepTimer and kept as fields so
     * cancelVolumeMonitor and onCleared can remove a pending step.
     */
    private Runnable volumeRunnable;
    private Handler handler;
    private boolean consentDialogShown = false;
    private final MutableLiveData<Boolean> highQualityState;

    public PlayerViewModel(Application application) {
        super(application);
        // Order matters: selectDefaultStation iterates stations, and buildFavorites needs the
        // selected station.
        loadStations();
        selectDefaultStation();
        buildFavorites();
        highQualityState = new MutableLiveData<>(AlarmPrefs.isHqSet(getApplication()));
        initSleepTimer();
        initVolume();
    }

    // Without a saved station, prefers the recommended station at position 1,
    // then the last recommended one, then the first station.
    private void selectDefaultStation() {
        selectedStationData = new MutableLiveData<>(findLastStation());
        if (selectedStationData.getValue() == null) {
            RadioSource station = null;
            for (RadioSource child : stations) {
                if (!child.isRecommended()) {
                    continue;
                }
                // Each recommended station overwrites the candidate; with positions 3, 2 in list
                // order the one at 2 is kept, with 3, 1, 2 the loop stops at 1.
                station = child;
                if (station.getRecommendedPosition() == 1) {
                    break;
                }
            }
            if (station != null) {
                selectedStationData.setValue(station);
            } else {
                // Assumes the station list holds at least one station.
                selectedStationData.setValue(stations.get(0));
            }
        }
    }

    private void buildFavorites() {
        favorites = new ArrayList<>();
        for (RadioSource child: stations) {
            if (child.isFavourite()) {
                favorites.add(child);
            }
        }

        // indexOf returns -1 when absent, so the selected station is added even if it is not
        // marked favourite.
        if (-1 == AppUtils.indexOf(favorites, getSelectedStation())) {
            favorites.add(getSelectedStation());
        }

        if (favorites.size() > 1) {
            Collections.sort(favorites, RadioSource.favouriteOrderComparator());
        }

    }

    private void loadStations() {
        stations = RadioSource.loadAll();
    }

    private void initSleepTimer() {
        remainingTime = new MutableLiveData<>();
        long sleepEnd = AlarmPrefs.getSleepTimerEnd();
        // A stored end of 0, written by finishSleepTimer, gives a large negative duration, so
        // remaining time is set to 0 and no countdown starts.
        long duration = sleepEnd - System.currentTimeMillis();
        if (duration > 0) {
            remainingTime.setValue(duration);
            startCountdown(duration);
        } else {
            remainingTime.setValue(0L);
        }
    }

    private void initVolume() {
        AudioManager audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
        volumeLevel = new MutableLiveData<>();
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // volumeLevel holds a percentage, not raw stream units; applyVolume converts back the same
        // way.
        updateVolumeLevel(PlaybackUtils.volumeToPercent(audioManager, currentVolume, AudioManager.STREAM_MUSIC));
    }

    private void restoreVolume(AudioManager audioManager, int stream) {
        int restored = PlaybackUtils.percentToVolume(audioManager, savedVolume, stream);
        PlaybackUtils.setVolume(audioManager, restored, stream);
        sleepFadeOutActive = false;
    }

    // Fades the stream out step by step; once nearly silent, stops playback
    // and restores the volume saved before the fade.
    private void fadeOutStep(AudioManager audioManager, int streamType) {
        // The threshold below compares raw stream units read after the step, not the percentage.
        PlaybackUtils.lowerVolume(audioManager, streamType);
        int volume = audioManager.getStreamVolume(streamType);

        if (volume <= 1) {
            try {
                // Stops playback by sending the same pending intent a media stop button would
                // produce; a cancelled intent is ignored.
                MediaButtonReceiver.buildMediaButtonPendingIntent(getApplication(),
                        PlaybackStateCompat.ACTION_STOP).send();
            } catch (PendingIntent.CanceledException e) {
                // do nothing
            }
            // The restore runs one second after the stop, on its own Handler, so removing
            // volumeRunnable from handler does not drop it.
            new Handler().postDelayed(() -> restoreVolume(audioManager, streamType), 1000);
        } else {
            // Reposts the same runnable, which calls this method again, so the fade repeats once
            // per second until volume is 1 or less.
            handler.postDelayed(volumeRunnable, 1000);
        }
    }

    private void scheduleSleep(long duration) {
        // Stores the absolute end time; for 15 minutes that is now plus 900000 ms, which
        // initSleepTimer turns back into a remaining duration.
        AlarmPrefs.setSleepTimerEnd(getApplication(), System.currentTimeMillis() + duration);
        startCountdown(duration);
    }

    private void finishSleepTimer(boolean isDismissed) {
        sleepFadeOutActive = false;
        // Zeroing the remaining time makes isTimerRunning false, and storing 0 as the end keeps
        // later instances from resuming.
        remainingTime.setValue(0L);
        AlarmPrefs.setSleepTimerEnd(getApplication(), 0);
        // Only a natural finish from onFinish fades the volume; cancelSleepTimer passes true and
        // skips it.
        if (!isDismissed) {
            sleepFadeOutActive = true;
            // Falls back to 20 percent when no volume level is known.
            savedVolume = volumeLevel.getValue() != null ? volumeLevel.getValue() : 20;
            AudioManager audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            volumeRunnable = () -> fadeOutStep(audioManager, AudioManager.STREAM_MUSIC);
            // A Handler built without a Looper uses the current thread's Looper, here the thread
            // that finished or cancelled the timer.
            handler = new Handler();
            handler.postDelayed(volumeRunnable, 1000);
            getTracker().logEvent(getApplication(), "stop_timer_triggered");
        }

    }

    private void startCountdown(long duration) {
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        // Ticks every second with the milliseconds left; the callbacks update this instance's
        // remainingTime, even though the timer field is shared.
        sleepTimer = new CountDownTimer(duration, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime.setValue(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                finishSleepTimer(false);
            }
        }.start();
    }

    private static String normalizeName(String name, String keyword) {
        // Removes every occurrence of keyword from the lowercased, normalized name.
        return AppUtils.normalize(name).toLowerCase().replace(keyword, "");
    }

    private AnalyticsLogger getTracker() {
        if (eventTracker == null) {
            eventTracker = new AnalyticsLoggerFactory().createLogger(getApplication());
        }
        return eventTracker;
    }

    private RadioSource findLastStation() {
        return AppUtils.findById(AlarmPrefs.getLastStationId(), stations);
    }

    private RadioSource getSelectedStation() {
        // Null before selectDefaultStation has created the LiveData.
        return selectedStationData == null ? null : selectedStationData.getValue();
    }

    public boolean isFullAlarmsEnabled() {
        if (fullAlarmsPref == null) {
            fullAlarmsPref = new AppSetting("key_inapp_full_alarms");
        }
        // Only a stored value of exactly 1 counts as enabled; the setting is loaded once and kept
        // until resetAlarmsPref clears it.
        return Integer.parseInt(fullAlarmsPref.getValue()) == 1;
    }

    public boolean hasAlarms() {
        return !Alarm.getAll().isEmpty();
    }

    public boolean isConsentDialogShown() {
        return consentDialogShown;
    }

    public boolean isTimerRunning() {
        return remainingTime.getValue() != null && remainingTime.getValue() > 0L;
    }

    public RadioSource toggleLikeSelected() {
        if (getSelectedStation() != null) {
            // Flips the flag on the station object only; the favorites list is left as it is.
            getSelectedStation().setFavourite(!getSelectedStation().isFavourite());
            getTracker().logEvent(getApplication(), "radio_liked");
            return getSelectedStation();
        }
        return null;
    }

    public boolean isNameTaken(String name, Object stationToEdit) {
        String[] filters = {name};
        String editFilter = "";
        // When editing, the station's own id is excluded, so keeping its current name is not a
        // conflict; any non-RadioSource argument checks all rows.
        if (stationToEdit instanceof RadioSource) {
            filters = new String[]{name, String.valueOf(((RadioSource) stationToEdit).getId())};
            editFilter = " AND id_radio_source <> ?";
        }
        // Exact name match; true when any other row already uses the name.
        return MyApplication.getDatabase().querySingle("SELECT id_radio_source FROM radio_sources WHERE name = ?" + editFilter, filters) != null;
    }

    public void sortFavorites() {
        // Lists of 0 or 1 entries need no sort.
        if (favorites.size() > 1) {
            Collections.sort(favorites, RadioSource.favouriteOrderComparator());
        }
    }

    /**
     * The next displayAds call builds a fresh AppSetting for the key.
     */
    public void resetAdsPref() {
        adsRemovalPref = null;
    }

    public void resetAlarmsPref() {
        fullAlarmsPref = null;
    }

    public void cancelVolumeMonitor() {
        // Only removes a pending fade step; a restore already posted in fadeOutStep still runs.
        if (handler != null && volumeRunnable != null) {
            handler.removeCallbacks(volumeRunnable);
        }
    }

    public Alarm createAlarm(int hour, int minute) {
        if (getSelectedStation() != null) {
            // Returns null without a selected station; only the hour and minute are written to
            // AlarmPrefs here, the alarm is handed back to the caller.
            Alarm alarm = new Alarm(0, "",
                    true, false,
                    30, getSelectedStation().getId(),
                    hour, minute, 10);
            alarm.setDays(new Integer[]{0, 1, 2, 3, 4, 5, 6});
            AlarmPrefs.setLastAlarmTime(getApplication(), hour, minute);

            return alarm;
        }
        return null;
    }

    public void setConsentDialogShown(boolean isConsentDialogShown) {
        consentDialogShown = isConsentDialogShown;
    }

    public boolean selectStation(RadioSource source) {
        // Selects only a non-null station that differs from the current one and reports whether
        // the selection changed.
        if (source != null && (getSelectedStation() == null || !source.equals(getSelectedStation()))) {
            // Clears the station's info string each time it becomes selected.
            source.setInfo("");
            selectedStationData.setValue(source);
            return true;
        }
        return false;
    }

    public void setSleepMinutes(int sleepMinutes) {
        // The product is int arithmetic widened afterwards: 30 minutes gives 1800000 ms, and
        // values above 35791 wrap.
        scheduleSleep(sleepMinutes * 60 * 1000);
        this.sleepMinutes = sleepMinutes;
        AlarmPrefs.setSleepMinutes(getApplication(), sleepMinutes);
    }

    public void applyVolume(int level) {
        // The stream volume is written only when the percentage actually changed.
        if (updateVolumeLevel(level)) {
            AudioManager audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            int volume = PlaybackUtils.percentToVolume(audioManager, level, AudioManager.STREAM_MUSIC);
            PlaybackUtils.setVolume(audioManager, volume, AudioManager.STREAM_MUSIC);
        }
    }

    public boolean updateVolumeLevel(int level) {
        // The stored Integer unboxes here, so values are compared, not references.
        if (volumeLevel.getValue() == null || volumeLevel.getValue() != level) {
            volumeLevel.setValue(level);
            return true;
        }
        return false;
    }

    public RadioSource addStation(String name, String url) {
        RadioDatabase database = MyApplication.getDatabase();
        RadioSource radioSource = new RadioSource(name, url,
                url, "", true);
        // The new station joins the database and the station list but not favorites.
        database.insert(radioSource);
        stations.add(radioSource);
        return radioSource;
    }

    // Checked at most once per instance; shown every tenth launch or after the
    // interval since the last prompt, unless the user hid it.
    public boolean shouldShowRateMe() {
        if (!rateMeEligible) {
            return false;
        }
        // A stored 1 means the prompt was hidden through hideRateMe, and the check stays off for
        // this instance.
        rateMeEligible = Integer.parseInt(new AppSetting("key_rateme_hidden").getValue()) != 1;
        if (!rateMeEligible) {
            return false;
        }
        // Cleared before the result is known, so later calls return false even when the prompt is
        // not shown now.
        rateMeEligible = false;
        long lastDate = Long.parseLong(new AppSetting("key_last_launch").getValue());
        int totalLaunches = Integer.parseInt(new AppSetting("key_total_launches").getValue());
        // Counts of 0, 10, 20 and so on qualify; a count of 7 needs the time condition instead.
        boolean byLaunches = totalLaunches % 10 == 0;
        boolean byTime = System.currentTimeMillis() - lastDate > AppConstants.RATE_ME_INTERVAL;
        boolean shouldShow = byLaunches || byTime;

        if (shouldShow) {
            // After showing, the interval restarts from now and the launch count is reset to 0.
            new AppSetting("key_last_launch", String.valueOf(System.currentTimeMillis())).save();
            new AppSetting("key_total_launches", "0").save();
        }
        return shouldShow;
    }

    public void cancelAllAlarms() {
        List<Alarm> alarms = Alarm.getAll();
        for (Alarm alarm : alarms) {
            alarm.cancel();
        }
    }

    public void addFavorite(RadioSource station) {
        // Does nothing when the station is already selected, which is why removeStation and
        // updateStation clear the selection first.
        if (station != null && (getSelectedStation() == null || !station.equals(getSelectedStation()))) {
            AppUtils.pruneFavorites(favorites);
            if (-1 == AppUtils.indexOf(favorites, station)) {
                favorites.add(station);
            }
            selectStation(station);
        }
    }

    public boolean displayAds() {
        if (adsRemovalPref == null) {
            adsRemovalPref = new AppSetting("key_inapp_ads_removal");
        }
        return Integer.parseInt(adsRemovalPref.getValue()) != 1;
    }

    public void cancelSleepTimer() {
        // Throws NullPointerException if no countdown was ever started in this process.
        sleepTimer.cancel();
        // Passes true so no fade-out runs.
        finishSleepTimer(true);
    }

    public void saveLastStation() {
        if (getSelectedStation() != null) {
            // The saved id is what findLastStation looks up on the next construction.
            AlarmPrefs.setLastStationId(getApplication(), getSelectedStation().getId());
        }
    }

    public boolean toggleHighQuality() {
        // Only flips the LiveData; unlike AdsSettingsViewModel.setQualitySetting, nothing is
        // written to AlarmPrefs here.
        highQualityState.setValue(!isHighQuality());
        return isHighQuality();
    }

    public void hideRateMe() {
        // Once stored, shouldShowRateMe returns false on every later check.
        new AppSetting("key_rateme_hidden", "1").save();
    }

    public void removeStation(RadioSource station) {
        int index = AppUtils.indexOf(favorites, station);
        if (-1 != index) {
            favorites.remove(index);
            // Clearing the selection first lets addFavorite accept the fallback station.
            selectedStationData.setValue(null);
            // Falls back to the first other station when no favorites remain; this throws if the
            // station list holds no other station.
            addFavorite(favorites.size() > 0 ? favorites.get(0) : stations.get(station.equals(stations.get(0)) ? 1 : 0));
        }
        index = AppUtils.indexOf(stations, station);
        if (-1 != index) {
            stations.remove(index);
        }
        // The database row is deleted whether or not the station was in either list.
        MyApplication.getDatabase().delete(station);
    }

    public RadioSource updateStation(RadioSource station, String name, String url) {
        int index = AppUtils.indexOf(favorites, station);
        station.setName(name);
        station.setLowQualityUrl(url);
        station.setHighQualityUrl(url);
        MyApplication.getDatabase().update(station);
        if (-1 != index) {
            // Clearing the selection lets addFavorite select the edited station again, so
            // observers receive it.
            favorites.set(index, station);
            selectedStationData.setValue(null);
            addFavorite(station);
        }
        return station;
    }

    public RadioSource findStationByName(String name, int searchThreshold) {
        return findClosestStation(name, searchThreshold);
    }

    public List<RadioSource> getFavorites() {
        // Returns the live list, so changes by callers affect this view model.
        return favorites;
    }

    public Boolean isHighQuality() {
        // Can return null, so auto-unboxing the result in toggleHighQuality would throw.
        return highQualityState == null ? null : highQualityState.getValue();
    }

    public MutableLiveData<Boolean> getHighQualityState() {
        return highQualityState;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Only the pending fade step is removed; the static sleep timer keeps running.
        if (handler != null && volumeRunnable != null) {
            handler.removeCallbacks(volumeRunnable);
        }
    }

    public MutableLiveData<Boolean> getAdsPersonalized() {
        return adsPersonalized;
    }

    public int getSleepMinutes() {
        // Zero or negative triggers a reload from AlarmPrefs.
        if (sleepMinutes <= 0) {
            sleepMinutes = AlarmPrefs.getSleepMinutes();
        }
        return sleepMinutes;
    }

    public RadioSource findStationById(int id) {
        return AppUtils.findById(id, stations);
    }

    // Returns the station whose normalized name is closest to the given one,
    // or null when even the closest one is further than the threshold.
    public RadioSource findClosestStation(String name, int searchThreshold) {
        RadioSource result = null;
        // Starts at the maximum int, so the first station usually becomes the first candidate;
        // with no stations the result stays null.
        Integer lowestDistance = Integer.MAX_VALUE;
        // This string resource is stripped from both the query and each station name before
        // comparing.
        String exclude = getApplication().getString(R.string.distance_exclusion);
        name = normalizeName(name, exclude);

        StringDistance sd = new StringDistance();
        String stationName;
        int distance;

        for (RadioSource source : stations) {
            stationName = normalizeName(source.getName(), exclude);
            distance = sd.compare(stationName, name).getDistance();
            // Strict comparison keeps the earliest station on ties.
            if (lowestDistance > distance) {
                lowestDistance = distance;
                result = source;
            }
        }
        // Example: threshold 2 and best distance 3 returns null; best distance 2 returns that
        // station.
        return lowestDistance <= searchThreshold ? result : null;
    }

    public MutableLiveData<RadioSource> getSelectedStationData() {
        return selectedStationData;
    }

    public int getSelectedFavoriteIndex() {
        // -1 when the selected station is not in favorites.
        return AppUtils.indexOf(favorites, getSelectedStation());
    }

    public List<RadioSource> getStations() {
        return stations;
    }

    public MutableLiveData<Long> getRemainingTime() {
        return remainingTime;
    }

    public MutableLiveData<Integer> getVolumeLevel() {
        return volumeLevel;
    }
}
