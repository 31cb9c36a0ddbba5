// Stand-in for com.github.zagum.switchicon.SwitchIconView (published on JitPack only, not served
// here): an icon with an enabled and a disabled state. The disabled state is drawn faded.
package com.github.zagum.switchicon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SwitchIconView extends AppCompatImageView {

    private static final int ENABLED_ALPHA = 255;
    private static final int DISABLED_ALPHA = 90;

    public SwitchIconView(Context context) {
        super(context);
    }

    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the icon in full (enabled) or faded (disabled).
     */
    public void setIconEnabled(boolean enabled) {
        setImageAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
    }
}
