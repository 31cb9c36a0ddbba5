package com.cylerex.skradio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylerex.atradio.R;

/**
 * Binds R.layout.activity_alarm_form: the close and save buttons, and the alarm form included with
 * the ID form (R.layout.alarm_edit_activity), bound by AlarmEditActivityBinding.
 */
public final class ActivityAlarmFormBinding {
    private final ConstraintLayout root;
    public final View btnSave;
    public final View btnClose;
    public final AlarmEditActivityBinding form;

    private ActivityAlarmFormBinding(ConstraintLayout root, View btnSave, View btnClose, AlarmEditActivityBinding form) {
        this.root = root;
        this.btnSave = btnSave;
        this.btnClose = btnClose;
        this.form = form;
    }

    public ConstraintLayout getRootView() {
        return this.root;
    }

    /**
     * Inflates without a parent.
     */
    public static ActivityAlarmFormBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_alarm_form, null, false);
        return bind(root);
    }

    /**
     * The included form is found as a plain View and wrapped in its own binding, which reports its
     * own missing views.
     */
    public static ActivityAlarmFormBinding bind(View rootView) {
        int id = R.id.b_save;
        Button btnSave = rootView.findViewById(id);
        if (btnSave != null) {
            id = R.id.iv_close;
            ImageView btnClose = rootView.findViewById(id);
            if (btnClose != null) {
                id = R.id.form;
                View formView = rootView.findViewById(id);
                if (formView != null) {
                    AlarmEditActivityBinding form = AlarmEditActivityBinding.bind(formView);
                    // The root of activity_alarm_form must be a ConstraintLayout, or this cast
                    // throws.
                    return new ActivityAlarmFormBinding((ConstraintLayout) rootView, btnSave, btnClose, form);
                }
            }
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
