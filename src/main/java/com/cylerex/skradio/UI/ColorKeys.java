package com.cylerex.skradio.UI;

/**
 * Keys of the theme colours; ThemeUtils.getColorRes(key.toString()) gives the colour resource of
 * the current theme.
 */
public enum ColorKeys {
    text_color,
    button_secondary_color,
    primary_dark_color,
    primary_regular_color,
    main_foreground_color
}
