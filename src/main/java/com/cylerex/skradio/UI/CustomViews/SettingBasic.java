/*
 * A settings row that fills its icon, title and caption from XML attributes. The constructor reads
 * the attributes into final fields, and onFinishInflate applies them to the bound views. The
 * caption is hidden when it is empty, and the icon is hidden when there is no icon resource and
 * hiding was requested.
 */
package com.cylerex.skradio.UI.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cylerex.atradio.R;
import com.cylerex.skradio.StyleableAttrs;
import com.cylerex.skradio.binding.SettingBasicBinding;

public class SettingBasic extends LinearLayout {

    private final SettingBasicBinding binding;

    private final String caption;
    private final int iconRes;
    private final int titleRes;

    private final boolean hideIconWhenNoRes;

    public SettingBasic(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingBasic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.item_settings_background);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = SettingBasicBinding.inflate(inflater, this);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.settingBasic);

        // Attributes are read by index from StyleableAttrs.settingBasic. An absent icon or title
        // gives 0, and onFinishInflate checks for that 0 on the icon.
        iconRes = typedArray.getResourceId(1, 0);
        titleRes = typedArray.getResourceId(3, 0);
        caption = typedArray.getString(0);
        hideIconWhenNoRes = typedArray.getBoolean(2, false);
        // recycle comes after every read, because the array cannot be used once it is recycled.
        typedArray.recycle();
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
        super.onFinishInflate();
    }

    public void setCaption(String caption) {
        binding.settingCaption.setText(caption);
        // This shows the caption even if onFinishInflate hid it because the XML caption was empty.
        binding.settingCaption.setVisibility(VISIBLE);
    }


}
