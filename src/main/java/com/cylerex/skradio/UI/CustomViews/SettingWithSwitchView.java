/*
 * A settings row with an icon, a title, an optional caption and a switch, set up from XML
 * attributes and toggled by a click anywhere on the row. The constructor reads the attributes into
 * fields. onFinishInflate applies them to the bound views and registers the row as its own click
 * listener. toggle and setDefaultValue keep the checked field in step with the switch. Callers
 * hear about changes through setOnCheckedChangeListener, which passes the listener straight to the
 * switch.
 */
package com.cylerex.skradio.UI.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cylerex.atradio.R;
import com.cylerex.skradio.StyleableAttrs;
import com.cylerex.skradio.binding.SettingWithSwitchBinding;

public class SettingWithSwitchView extends LinearLayout implements View.OnClickListener {

    private final SettingWithSwitchBinding binding;
    private final String caption;
    private final int iconRes;
    private final int titleRes;
    /**
     * This field mirrors the switch state. It is not final because toggle and setDefaultValue
     * change it after construction.
     */
    private boolean checked;

    private final boolean hideIconWhenNoRes;

    public SettingWithSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingWithSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.item_settings_background);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = SettingWithSwitchBinding.inflate(inflater, this);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.settingWithSwitchView);

        iconRes = typedArray.getResourceId(2, 0);
        titleRes = typedArray.getResourceId(4, 0);
        caption = typedArray.getString(0);
        checked = typedArray.getBoolean(1, false);
        hideIconWhenNoRes = typedArray.getBoolean(3, false);
        typedArray.recycle();
    }

    private void applyChecked(boolean checked) {
        binding.settingSwitch.setCheckedImmediately(checked);
    }

    public void toggle() {
        binding.settingSwitch.toggle();
        // The state is read back from the switch after toggling, so the field matches what the
        // switch ended up with.
        checked = binding.settingSwitch.isChecked();
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    @Override
    protected void onFinishInflate() {
        binding.settingIcon
                .setImageResource(iconRes);
        binding.settingTitle.setText(titleRes);
        binding.settingCaption.setText(caption);
        if (TextUtils.isEmpty(caption))
            binding.settingCaption.setVisibility(GONE);
        if (iconRes == 0 && hideIconWhenNoRes) binding.settingIcon.setVisibility(GONE);
        binding.settingSwitch
                .setCheckedImmediately(checked);
        // Registering here, after inflation, makes a tap on any part of the row call onClick and
        // toggle the switch.
        super.setOnClickListener(this);
        super.onFinishInflate();
    }

    public void setCaption(String caption) {
        binding.settingCaption.setText(caption);
        binding.settingCaption.setVisibility(VISIBLE);
    }

    public void setDefaultValue(boolean val) {
        // The field changes at once, but the switch is updated 100 ms later through a Handler on
        // the calling thread's looper. Reading the switch right after this call can therefore
        // still show the old state.
        checked = val;
        new Handler().postDelayed(
                () -> applyChecked(val),
                100
        );
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        binding.settingSwitch.setOnCheckedChangeListener(listener);
    }

}
