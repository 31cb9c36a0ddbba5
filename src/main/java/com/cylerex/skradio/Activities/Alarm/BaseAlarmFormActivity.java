/*
 * Provides the alarm form shared by the add and edit screens: it shows one alarm from
 * ScheduleEditViewModel and sends every edit back to that view model. Subclasses must inflate
 * binding first, then call observeViewModel and bindListeners, because both touch the views. Data
 * flows both ways. The alarm LiveData pushes values into the views through bindAlarm, while text
 * watchers, switches, the slider, the day labels, the time picker and a radio chooser dialog write
 * changes back into the view model. The dialog and the toast are kept in fields so later clicks
 * can reach or cancel them.
 */
package com.cylerex.skradio.Activities.Alarm;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import com.cylerex.atradio.R;
import com.cylerex.skradio.UI.ColorKeys;
import com.cylerex.skradio.UI.AppDialog;
import com.cylerex.skradio.UI.RadioSearchAdapter;
import com.cylerex.skradio.ViewModel.ScheduleEditViewModel;
import com.cylerex.skradio.binding.ActivityAlarmFormBinding;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.utils.ThemeUtils;
import com.cylerex.skradio.model.RadioSource;
import com.cylerex.skradio.model.Alarm;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.slider.Slider;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class BaseAlarmFormActivity extends AppCompatActivity {

    /**
     * Protected so subclasses can assign the inflated layout and attach the save button.
     */
    protected ActivityAlarmFormBinding binding;
    private ScheduleEditViewModel viewModel;
    /**
     * Holds the radio chooser dialog shown most recently. The search, clear and item-click
     * handlers look up views in it, so they only work after onClickDisplayRadioChooser has run.
     */
    private MaterialDialog dialog;
    private RadioSearchAdapter radioAdapter;
    /**
     * Holds the last toast shown so the next message can cancel it.
     */
    private Toast toast;

    private void setAlarmName(String alarmName) {
        binding.form.alarmNameInput.setText(alarmName);
    }

    private void setPostponeText(int postpone) {
        binding.form.alarmPostponeInput.setText(String.valueOf(postpone));
    }

    private void setDays(Integer[] days) {
        // Index 0 is Monday and index 6 is Sunday, matching getDayView. Each label gets its name
        // plus a selected or unselected style based on days.
        for (int i = 0; i < 7; i++) {
            getDayView(i).setText(AppUtils.getDayName(i));
            updateDayStyle(i, days);
        }
    }

    private void setRadioName(String radioName) {
        binding.form.radioName.setText(radioName);
    }
    private void setVolume(int volume) {
        binding.form.alarmVolumeSlider.setValue(volume);
    }

    private void setTimeText(int hour, int minute) {
        // Produces zero-padded 24-hour text, so 7 and 5 become "07:05". onClickDisplayTimePicker
        // parses this same text back, so the format must keep the colon.
        binding.form.alarmTimeText.setText(String.format("%02d:%02d", hour, minute));
    }

    private TextView getDayView(int index) {
        switch (index) {
            case 0:
                return binding.form.mondayLabel;
            case 1:
                return binding.form.tuesdayLabel;
            case 2:
                return binding.form.wednesdayLabel;
            case 3:
                return binding.form.thursdayLabel;
            case 4:
                return binding.form.fridayLabel;
            case 5:
                return binding.form.saturdayLabel;
            case 6:
                return binding.form.sundayLabel;
        }

        // Indexes outside 0 to 6 yield null.
        return null;
    }

    private void setEnabledSwitch(boolean isEnabled) {
        // The listener is attached before the state is set. The thumb colour follows the state:
        // the text colour when on, the secondary button colour when off.
        binding.form.alarmSwitch.setOnCheckedChangeListener((v, isChecked) -> onEnabledChanged(v, isChecked));
        binding.form.alarmSwitch.setCheckedImmediately(isEnabled);
        binding.form.alarmSwitch.setThumbColorRes(ThemeUtils.getColorRes(isEnabled
                ? ColorKeys.text_color.toString()
                : ColorKeys.button_secondary_color.toString()));
    }

    private void setIncreaseVolumeSwitch(boolean isOn) {
        binding.form.increaseVolumeSwitch.setOnCheckedChangeListener((c, checked) -> onIncreaseVolumeChanged(c, checked));
        binding.form.increaseVolumeSwitch.setCheckedImmediately(isOn);
        binding.form.increaseVolumeSwitch.setThumbColorRes(ThemeUtils.getColorRes(isOn
                ? ColorKeys.text_color.toString()
                : ColorKeys.button_secondary_color.toString()));

        // Volume controls are hidden while increase volume is on and shown while it is off.
        binding.form.alarmVolumeLabel.setVisibility(isOn ? View.GONE : View.VISIBLE);
        binding.form.alarmVolumeSlider.setVisibility(isOn ? View.GONE : View.VISIBLE);
    }

    /**
     * Applies the same colour rule as setEnabledSwitch to user toggles and stores the new state in
     * the view model.
     */
    private void onEnabledChanged(CompoundButton v, boolean isChecked) {
        binding.form.alarmSwitch.setThumbColorRes(ThemeUtils.getColorRes(isChecked
                ? ColorKeys.text_color.toString()
                : ColorKeys.button_secondary_color.toString()));

        getViewModel().setEnabled(isChecked);
    }
    private void onIncreaseVolumeChanged(CompoundButton v, boolean isChecked) {
        binding.form.increaseVolumeSwitch.setThumbColorRes(ThemeUtils.getColorRes(isChecked
                ? ColorKeys.text_color.toString()
                : ColorKeys.button_secondary_color.toString()));

        // Stores the flag and hides the fixed-volume label and slider while gradual increase is
        // on, the same rule setIncreaseVolumeSwitch applies when binding.
        getViewModel().setIncreaseVolume(isChecked);
        binding.form.alarmVolumeLabel.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        binding.form.alarmVolumeSlider.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

   private void onClickClose(View view) {
        this.finish();
    }

    //Binding radio related
    private void setupRadioSearch() {
        final MaterialEditText editText = (MaterialEditText) dialog.findViewById(R.id.met_radio_search);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                final String fom = s.toString();
                // Every keystroke refilters the adapter with the full current text. The clear icon
                // shows only while the text is non-empty.
                radioAdapter.getFilter().filter(fom);

                dialog.findViewById(R.id.iv_clear).setVisibility(fom.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void bindAlarm(Alarm alarm) {
        // A null alarm value is ignored and the views stay unchanged.
        if (alarm != null) {
            setEnabledSwitch(alarm.isEnabled());
            setAlarmName(alarm.getName());
            setVolume(alarm.getVolume());
            // Reattaches the view model's listener to a picker still held by the fragment manager,
            // such as one restored after recreation, so its result goes to the current view model.
            updateTimePicker();
            setRadioName(alarm.getStation().getName());
            setTimeText(alarm.getHour(), alarm.getMinute());
            // The days come from the view model rather than from the alarm object.
            setDays(getViewModel().getDays());

            setPostponeText(alarm.getPostpone());
            setIncreaseVolumeSwitch(alarm.isIncreaseVolume());
        }
    }

    private View.OnClickListener createRadioClickListener() {
        return view -> {
            onRadioItemClicked(view);
        };
    }

    private void updateDayStyle(int index, Integer[] days) {
        final TextView tv = getDayView(index);
        // Selected days get the themed circle and dark primary text; other days lose the
        // background and use normal text. The content description is looked up by name, so a
        // selected index 2 uses the string resource "accessibility_2_enabled".
        if (ArrayUtils.contains(days, index)) {
            tv.setBackground(ContextCompat.getDrawable(this, R.drawable.themed_circle));
            tv.setTextColor(ContextCompat.getColor(this.getApplicationContext(), ThemeUtils.getColorRes(ColorKeys.primary_dark_color.toString())));
            tv.setContentDescription(getString(AppUtils.getStringResId(this, "accessibility_"+index+"_enabled")));
        } else {
            tv.setBackgroundResource(0);
            tv.setTextColor(ContextCompat.getColor(this.getApplicationContext(), ThemeUtils.getColorRes(ColorKeys.text_color.toString())));
            tv.setContentDescription(getString(AppUtils.getStringResId(this, "accessibility_"+index+"_disabled")));
        }
    }

    protected ScheduleEditViewModel getViewModel() {
        // Created on first use and cached; subclasses reach the same activity-scoped instance
        // through this method.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(ScheduleEditViewModel.class);
        }

        return viewModel;
    }

    protected void bindListeners() {
        // Subclasses override this method, call super, then attach their own save handler to
        // btnSave.
        binding.btnClose.setOnClickListener(view -> onClickClose(view));

        binding.form.alarmTimeText.setOnClickListener(this::onClickDisplayTimePicker);
        // All seven labels share one handler, which reads the day index from each view's tag.
        binding.form.mondayLabel.setOnClickListener(this::onClickAlarmDay);
        binding.form.tuesdayLabel.setOnClickListener(this::onClickAlarmDay);
        binding.form.wednesdayLabel.setOnClickListener(this::onClickAlarmDay);
        binding.form.thursdayLabel.setOnClickListener(this::onClickAlarmDay);
        binding.form.fridayLabel.setOnClickListener(this::onClickAlarmDay);
        binding.form.saturdayLabel.setOnClickListener(this::onClickAlarmDay);
        binding.form.sundayLabel.setOnClickListener(this::onClickAlarmDay);

        binding.form.radioName.setOnClickListener(this::onClickDisplayRadioChooser);
        binding.form.radioNameLabel.setOnClickListener(this::onClickDisplayRadioChooser);
        binding.form.radioListIcon.setOnClickListener(this::onClickDisplayRadioChooser);

        binding.form.alarmPostponeLabel.setOnClickListener(this::onClickFocusPostpone);
        binding.form.postponeMinutesPlaceholder.setOnClickListener(this::onClickFocusPostpone);
        binding.form.alarmNameLabel.setOnClickListener(this::onClickFocusAlarmName);
    }

    private void onVolumeChanged (Slider s, float value, boolean fromUser) {
        // The warning shows on every change at or above 70, but the stored value is rounded. For
        // example, 69.6 shows no warning but saves 70.
        if (value >= 70f) {
            showLongToast(getString(R.string.alarm_volume_too_high));
        }
        getViewModel().setVolume(Math.round(value));
    }

    protected void observeViewModel() {
        // Each emission of the alarm rebinds the whole form through bindAlarm.
        getViewModel().getAlarm().observe(this, alarm -> bindAlarm(alarm));

        binding.form.radioName.setSelected(true); //For text marquee

        //Alarm name
        binding.form.alarmNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The name is stored trimmed, so "  Wake up  " is saved as "Wake up".
                getViewModel().setName(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Postpone text
        binding.form.alarmPostponeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or non-numeric text, or a number too large for an int such as
                // "99999999999", falls back to 10; "15" stores 15.
                int postpone;
                try {
                    postpone = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    postpone = 10;
                }

                getViewModel().setPostpone(postpone);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Volume slider
        binding.form.alarmVolumeSlider.addOnChangeListener((s, v, u) -> onVolumeChanged(s, v, u));
    }

    public void onClickAlarmDay(View view) {
        // The tag holds the day index, 0 to 6. A day that is present is removed and one that is
        // absent is appended, so the array is not kept sorted. Toggling 2 on {0, 4} gives {0, 4,
        // 2}; toggling 4 next gives {0, 2}.
        int day = Integer.parseInt(view.getTag().toString());
        Integer[] newDays;

        Integer[] currentDays = getViewModel().getDays();
        if (ArrayUtils.contains(currentDays, day)) {
            newDays = ArrayUtils.removeAll(currentDays, new Integer[]{day});
        } else {
            newDays = ArrayUtils.appendToArray(currentDays, day);
        }

        getViewModel().setDays(newDays);
        // Only the tapped label is restyled.
        updateDayStyle(day, newDays);
    }

    public void onClickClearRadioSearch(View view) {
        final MaterialEditText editText = (MaterialEditText) dialog.findViewById(R.id.met_radio_search);
        final ImageView clear = (ImageView) dialog.findViewById(R.id.iv_clear);

        // Clearing the text also fires the search watcher, which refilters with an empty string.
        editText.setText("");
        clear.setVisibility(View.GONE);
    }

    public void onClickDisplayRadioChooser(View view) {
        final List<RadioSource> radios = getViewModel().getRadios();
        final View content = LayoutInflater.from(this).inflate(R.layout.alarm_form_radios_listview, null);
        final RecyclerView recyclerView = content.findViewById(R.id.rv_radios);

        // A new adapter and a new dialog are built each time the chooser opens, replacing the
        // previous field values.
        radioAdapter = new RadioSearchAdapter(radios, createRadioClickListener(), this);

        AppConstants.setupRecyclerView(recyclerView, radioAdapter, this);

        MaterialDialog.Builder builder = new AppDialog(this);

        builder.customView(content, false);
        dialog = builder.show();

        // Runs once the dialog exists, because it looks up the search field inside the dialog.
        setupRadioSearch();
        AppUtils.showDialog(dialog);
    }

    public void onClickDisplayTimePicker(View view) {
        final String scheduleTime = binding.form.alarmTimeText.getText().toString();
        // Takes the initial hour and minute from the displayed "HH:mm" text, so "07:05" opens at 7
        // and 5. The final true selects 24-hour mode.
        final String[] scheduleTimeSplit = scheduleTime.split(":");

        final TimePickerDialog picker = TimePickerDialog.newInstance(
                getViewModel().getTimeSetListener(),
                Integer.parseInt(scheduleTimeSplit[0]),
                Integer.parseInt(scheduleTimeSplit[1]),
                true);

        if (AppConstants.isNightMode(this)) {
            picker.setThemeDark(true);
        }

        picker.setTitle(getString(R.string.alarm));
        picker.setAccentColor(ContextCompat.getColor(this, ThemeUtils.getColorRes(ColorKeys.primary_regular_color.toString())));
        picker.setOkColor(ContextCompat.getColor(this, R.color.daynight_text));
        picker.setCancelColor(ContextCompat.getColor(this, R.color.daynight_text));

        // updateTimePicker searches for a picker under this same tag.
        picker.show(getSupportFragmentManager(), "RadioStartTimepicker");
    }

    public void onClickFocusAlarmName(View view) {
        AppConstants.focusView(binding.form.alarmNameInput, this);
    }

    public void onClickFocusPostpone(View view) {
        AppConstants.focusView(binding.form.alarmPostponeInput, this);
    }

    public void onClickFocusRadioSearch(View view) {
        final MaterialEditText searchField = (MaterialEditText) dialog.findViewById(R.id.met_radio_search);
        AppConstants.focusView(searchField, this);
    }

    private void onRadioItemClicked(View view) {
        // The clicked row's tag is its ViewHolder, which supplies the chosen radio. The dialog
        // closes after the view model is updated.
        final RadioSearchAdapter.ViewHolder holder = (RadioSearchAdapter.ViewHolder) (view.getTag());
        getViewModel().setRadio(holder.getRadio());
        dialog.dismiss();
    }

    private void updateTimePicker() {
        final TimePickerDialog picker = (TimePickerDialog) this.getSupportFragmentManager().findFragmentByTag("RadioStartTimepicker");
        if (picker != null) {
            picker.setOnTimeSetListener(getViewModel().getTimeSetListener());
        }
    }

    public void showToast(String message) {
        // Cancelling the previous toast keeps only one message on screen; showLongToast shares the
        // same field.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toasty.success(this, message);
        toast.show();
    }

    public void showLongToast(String message) {
        if (toast != null) {
            toast.cancel();
        }

        // Uses the warning style for cautions such as the high-volume notice.
        toast = Toasty.warning(this, message);
        toast.show();
    }
}
