package com.cylerex.skradio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerex.atradio.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Binds R.layout.setting_with_switch, a merge layout whose views become children of the given
 * parent (the SettingWithSwitchView row).
 */
public final class SettingWithSwitchBinding {
    public final ImageView settingIcon;
    public final TextView settingTitle;
    public final TextView settingCaption;
    public final SwitchButton settingSwitch;

    private SettingWithSwitchBinding(ImageView settingIcon, TextView settingTitle, TextView settingCaption, SwitchButton settingSwitch) {
        this.settingIcon = settingIcon;
        this.settingTitle = settingTitle;
        this.settingCaption = settingCaption;
        this.settingSwitch = settingSwitch;
    }

    /**
     * A merge layout has no root of its own, so it is always attached to parent, which must not be
     * null.
     */
    public static SettingWithSwitchBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.setting_with_switch, parent);
        return bind(parent);
    }

    /**
     * All four IDs must exist below rootView. The first one missing is named in the thrown
     * exception.
     */
    public static SettingWithSwitchBinding bind(View rootView) {
        int id = R.id.iv_setting_icon;
        ImageView settingIcon = rootView.findViewById(id);
        if (settingIcon != null) {
            id = R.id.tv_setting_title;
            TextView settingTitle = rootView.findViewById(id);
            if (settingTitle != null) {
                id = R.id.tv_setting_caption;
                TextView settingCaption = rootView.findViewById(id);
                if (settingCaption != null) {
                    id = R.id.sb_setting_switch;
                    SwitchButton settingSwitch = rootView.findViewById(id);
                    if (settingSwitch != null) {
                        return new SettingWithSwitchBinding(settingIcon, settingTitle, settingCaption, settingSwitch);
                    }
                }
            }
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
