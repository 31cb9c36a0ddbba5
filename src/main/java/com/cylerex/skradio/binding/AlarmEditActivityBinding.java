/*
 * Collects the views of the alarm editing screen from an already inflated layout whose root is a
 * ScrollView, so callers reach them as typed fields instead of repeated lookups. The only entry
 * point, bind, looks up twenty-five child ids in a fixed order and passes everything it found to
 * the private constructor. The constructor keeps twenty of those views as public final fields. The
 * object never changes after that. If any one id is absent, bind throws naming that id, so a
 * caller either gets every field filled or gets no binding at all.
 */
package com.cylerex.skradio.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.Barrier;

import com.cylerex.atradio.R;
import com.google.android.material.slider.Slider;
import com.kyleduo.switchbutton.SwitchButton;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Typed holder for the alarm editor's views. It has no inflate method and does not keep the root,
 * so the caller must already own the inflated ScrollView and pass it to bind.
 */
public final class AlarmEditActivityBinding {
    public final ImageView radioListIcon;
    public final MaterialEditText alarmNameInput;
    public final MaterialEditText alarmPostponeInput;
    public final Slider alarmVolumeSlider;
    public final SwitchButton alarmSwitch;
    public final SwitchButton increaseVolumeSwitch;
    public final TextView alarmNameLabel;
    public final TextView alarmPostponeLabel;
    public final TextView alarmTimeText;
    public final TextView alarmVolumeLabel;
    public final TextView fridayLabel;
    public final TextView mondayLabel;
    public final TextView postponeMinutesPlaceholder;
    public final TextView radioName;
    public final TextView radioNameLabel;
    public final TextView saturdayLabel;
    public final TextView sundayLabel;
    public final TextView thursdayLabel;
    public final TextView tuesdayLabel;
    public final TextView wednesdayLabel;

    /**
     * Private, so bind is the only way in and every argument has already been checked as non-null.
     * It receives the root and all twenty-five looked-up views, and copies twenty of them into
     * fields under shorter names, for example sbIncreaseVolume into increaseVolumeSwitch and
     * tvAlarmTime into alarmTimeText.
     */
    private AlarmEditActivityBinding(ScrollView rootView, Flow fDays, ImageView ivRadioList, Barrier leftBarrier, MaterialEditText metAlarmName, MaterialEditText metAlarmPostpone, Slider sAlarmVolume, SwitchButton sbAlarmSwitch, SwitchButton sbIncreaseVolume, TextView tvAlarmDaysLabel, TextView tvAlarmIncreasingVolumeLabel, TextView tvAlarmNameLabel, TextView tvAlarmPostponeLabel, TextView tvAlarmTime, TextView tvAlarmVolumeLabel, TextView tvFriday, TextView tvMonday, TextView tvPostponeMinutesPlaceholder, TextView tvRadioName, TextView tvRadioNameLabel, TextView tvSaturday, TextView tvSunday, TextView tvThursday, TextView tvTuesday, TextView tvWednesday, View vDivider) {
        this.radioListIcon = ivRadioList;
        this.alarmNameInput = metAlarmName;
        this.alarmPostponeInput = metAlarmPostpone;
        this.alarmVolumeSlider = sAlarmVolume;
        this.alarmSwitch = sbAlarmSwitch;
        this.increaseVolumeSwitch = sbIncreaseVolume;
        this.alarmNameLabel = tvAlarmNameLabel;
        this.alarmPostponeLabel = tvAlarmPostponeLabel;
        this.alarmTimeText = tvAlarmTime;
        this.alarmVolumeLabel = tvAlarmVolumeLabel;
        this.fridayLabel = tvFriday;
        this.mondayLabel = tvMonday;
        this.postponeMinutesPlaceholder = tvPostponeMinutesPlaceholder;
        this.radioName = tvRadioName;
        this.radioNameLabel = tvRadioNameLabel;
        this.saturdayLabel = tvSaturday;
        this.sundayLabel = tvSunday;
        this.thursdayLabel = tvThursday;
        this.tuesdayLabel = tvTuesday;
        this.wednesdayLabel = tvWednesday;
    }

    /**
     * Fails fast: each lookup sits inside the previous one's null check, so the first missing id
     * stops the search. The ids checked later are never looked up in that case. The order of the
     * checks decides which id the error reports when several are absent, so reordering them
     * changes the message but not whether binding succeeds.
     */
    public static AlarmEditActivityBinding bind(View rootView) {
        // id always holds the id being tried, and it keeps that value when a check fails. For
        // example, if f_days is found but iv_radio_list is not, control drops out of the nest with
        // id equal to R.id.iv_radio_list, and the error names that view.
        int id = R.id.f_days;
        // findViewById searches rootView itself and all its descendants and returns null when
        // nothing has this id. That null is what the nested checks below guard against.
        Flow fDays = rootView.findViewById(id);
        if (fDays != null) {
            id = R.id.iv_radio_list;
            ImageView ivRadioList = rootView.findViewById(id);
            if (ivRadioList != null) {
                id = R.id.left_barrier;
                Barrier leftBarrier = rootView.findViewById(id);
                if (leftBarrier != null) {
                    id = R.id.met_alarm_name;
                    MaterialEditText metAlarmName = rootView.findViewById(id);
                    if (metAlarmName != null) {
                        id = R.id.met_alarm_postpone;
                        MaterialEditText metAlarmPostpone = rootView.findViewById(id);
                        if (metAlarmPostpone != null) {
                            id = R.id.s_alarm_volume;
                            Slider sAlarmVolume = rootView.findViewById(id);
                            if (sAlarmVolume != null) {
                                id = R.id.sb_alarm_switch;
                                SwitchButton sbAlarmSwitch = rootView.findViewById(id);
                                if (sbAlarmSwitch != null) {
                                    id = R.id.sb_increase_volume;
                                    SwitchButton sbIncreaseVolume = rootView.findViewById(id);
                                    if (sbIncreaseVolume != null) {
                                        id = R.id.tv_alarm_days_label;
                                        TextView tvAlarmDaysLabel = rootView.findViewById(id);
                                        if (tvAlarmDaysLabel != null) {
                                            id = R.id.tv_alarm_increasing_volume_label;
                                            TextView tvAlarmIncreasingVolumeLabel = rootView.findViewById(id);
                                            if (tvAlarmIncreasingVolumeLabel != null) {
                                                id = R.id.tv_alarm_name_label;
                                                TextView tvAlarmNameLabel = rootView.findViewById(id);
                                                if (tvAlarmNameLabel != null) {
                                                    id = R.id.tv_alarm_postpone_label;
                                                    TextView tvAlarmPostponeLabel = rootView.findViewById(id);
                                                    if (tvAlarmPostponeLabel != null) {
                                                        id = R.id.tv_alarm_time;
                                                        TextView tvAlarmTime = rootView.findViewById(id);
                                                        if (tvAlarmTime != null) {
                                                            id = R.id.tv_alarm_volume_label;
                                                            TextView tvAlarmVolumeLabel = rootView.findViewById(id);
                                                            if (tvAlarmVolumeLabel != null) {
                                                                id = R.id.tv_friday;
                                                                TextView tvFriday = rootView.findViewById(id);
                                                                if (tvFriday != null) {
                                                                    id = R.id.tv_monday;
                                                                    TextView tvMonday = rootView.findViewById(id);
                                                                    if (tvMonday != null) {
                                                                        id = R.id.tv_postpone_minutes_placeholder;
                                                                        TextView tvPostponeMinutesPlaceholder = rootView.findViewById(id);
                                                                        if (tvPostponeMinutesPlaceholder != null) {
                                                                            id = R.id.tv_radio_name;
                                                                            TextView tvRadioName = rootView.findViewById(id);
                                                                            if (tvRadioName != null) {
                                                                                id = R.id.tv_radio_name_label;
                                                                                TextView tvRadioNameLabel = rootView.findViewById(id);
                                                                                if (tvRadioNameLabel != null) {
                                                                                    id = R.id.tv_saturday;
                                                                                    TextView tvSaturday = rootView.findViewById(id);
                                                                                    if (tvSaturday != null) {
                                                                                        id = R.id.tv_sunday;
                                                                                        TextView tvSunday = rootView.findViewById(id);
                                                                                        if (tvSunday != null) {
                                                                                            id = R.id.tv_thursday;
                                                                                            TextView tvThursday = rootView.findViewById(id);
                                                                                            if (tvThursday != null) {
                                                                                                id = R.id.tv_tuesday;
                                                                                                TextView tvTuesday = rootView.findViewById(id);
                                                                                                if (tvTuesday != null) {
                                                                                                    id = R.id.tv_wednesday;
                                                                                                    TextView tvWednesday = rootView.findViewById(id);
                                                                                                    if (tvWednesday != null) {
                                                                                                        id = R.id.v_divider;
                                                                                                        View vDivider = rootView.findViewById(id);
                                                                                                        if (vDivider != null) {
                                                                                                            // Reached only when all twenty-five lookups returned
                                                                                                            // a view. The cast means rootView must really be a
                                                                                                            // ScrollView. Any other root type fails here with a
                                                                                                            // ClassCastException even though every child was
                                                                                                            // found.
                                                                                                            return new AlarmEditActivityBinding((ScrollView)rootView, fDays, ivRadioList, leftBarrier, metAlarmName, metAlarmPostpone, sAlarmVolume, sbAlarmSwitch, sbIncreaseVolume, tvAlarmDaysLabel, tvAlarmIncreasingVolumeLabel, tvAlarmNameLabel, tvAlarmPostponeLabel, tvAlarmTime, tvAlarmVolumeLabel, tvFriday, tvMonday, tvPostponeMinutesPlaceholder, tvRadioName, tvRadioNameLabel, tvSaturday, tvSunday, tvThursday, tvTuesday, tvWednesday, vDivider);
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs only after a failed lookup, with id still set to the missing view's id.
        // getResourceName turns it into the readable package:type/entry form, so the message shows
        // the layout id rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here instead of returning null means callers never hold a binding with some
        // fields left empty.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
