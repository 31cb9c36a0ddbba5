package com.cylerex.skradio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylerex.atradio.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Binds R.layout.activity_alarm_settings: the alarm list (ID lv_alarms), the close and add buttons.
 */
public final class ActivityAlarmSettingsBinding {
    private final ConstraintLayout root;
    public final ListView lvAlarms;
    public final View btnClose;
    public final View btnAdd;

    private ActivityAlarmSettingsBinding(ConstraintLayout root, ListView lvAlarms, View btnClose, View btnAdd) {
        this.root = root;
        this.lvAlarms = lvAlarms;
        this.btnClose = btnClose;
        this.btnAdd = btnAdd;
    }

    public ConstraintLayout getRootView() {
        return this.root;
    }

    /**
     * Inflates without a parent.
     */
    public static ActivityAlarmSettingsBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_alarm_settings, null, false);
        return bind(root);
    }

    /**
     * All three IDs must exist. The first one missing is named in the thrown exception.
     */
    public static ActivityAlarmSettingsBinding bind(View rootView) {
        int id = R.id.lv_alarms;
        ListView lvAlarms = rootView.findViewById(id);
        if (lvAlarms != null) {
            id = R.id.iv_close;
            ImageView btnClose = rootView.findViewById(id);
            if (btnClose != null) {
                id = R.id.fab_add;
                FloatingActionButton btnAdd = rootView.findViewById(id);
                if (btnAdd != null) {
                    // The root of activity_alarm_settings must be a ConstraintLayout, or this cast
                    // throws.
                    return new ActivityAlarmSettingsBinding((ConstraintLayout) rootView, lvAlarms, btnClose, btnAdd);
                }
            }
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
