package com.cylerex.skradio.UI;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerex.skradio.utils.ThemeUtils;

/**
 * MaterialDialog builder whose buttons and widgets take the accent colour of the current theme.
 * Light or dark follows the context's theme, as MaterialDialog works it out itself.
 */
public class AppDialog extends MaterialDialog.Builder {

    public AppDialog(Context context) {
        super(context);
        int accent = ContextCompat.getColor(context, ThemeUtils.getColorRes(ColorKeys.primary_regular_color.toString()));
        positiveColor(accent);
        negativeColor(accent);
        neutralColor(accent);
        widgetColor(accent);
    }
}
