/*
 * Describes one settings row for TitleAdapter to bind: an int type, a title, an optional click
 * listener and a visibility flag. The shorter constructor sets visibility to true.
 */
package com.cylerex.skradio.UI;

import android.view.View;

public class SettingsItem {

    private String title;
    private View.OnClickListener listener;
    private boolean visible;
    private final int type;

    public SettingsItem(int type, String title, String description, View.OnClickListener listener) {
        this(type, title, description, listener, true);
    }

    public SettingsItem(int type, String title, String description, View.OnClickListener listener, boolean visible) {
        this.type = type;
        this.visible = visible;

        // Types 1, 2 and 4 keep both the title and the listener. Type 3 keeps only the title, so
        // its listener stays null, and any other type leaves both null.
        switch (type) {
            case 1:
                this.title = title;
                this.listener = listener;
                break;
            case 2:
                this.title = title;
                this.listener = listener;
                break;
            case 3:
                this.title = title;
                break;
            case 4:
                this.title = title;
                this.listener = listener;
                break;
        }
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }
}
