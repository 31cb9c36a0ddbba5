package com.cylerex.skradio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerex.atradio.R;

/**
 * Binds R.layout.setting_basic, a merge layout whose views become children of the given parent
 * (the SettingBasic row).
 */
public final class SettingBasicBinding {
    public final ImageView settingIcon;
    public final TextView settingTitle;
    public final TextView settingCaption;

    private SettingBasicBinding(ImageView settingIcon, TextView settingTitle, TextView settingCaption) {
        this.settingIcon = settingIcon;
        this.settingTitle = settingTitle;
        this.settingCaption = settingCaption;
    }

    /**
     * A merge layout has no root of its own, so it is always attached to parent, which must not be
     * null.
     */
    public static SettingBasicBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.setting_basic, parent);
        return bind(parent);
    }

    /**
     * All three IDs must exist below rootView. The first one missing is named in the thrown
     * exception.
     */
    public static SettingBasicBinding bind(View rootView) {
        int id = R.id.iv_setting_icon;
        ImageView settingIcon = rootView.findViewById(id);
        if (settingIcon != null) {
            id = R.id.tv_setting_title;
            TextView settingTitle = rootView.findViewById(id);
            if (settingTitle != null) {
                id = R.id.tv_setting_caption;
                TextView settingCaption = rootView.findViewById(id);
                if (settingCaption != null) {
                    return new SettingBasicBinding(settingIcon, settingTitle, settingCaption);
                }
            }
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
