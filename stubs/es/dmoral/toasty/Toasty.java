// Stand-in for the Toasty library (es.dmoral.toasty.Toasty, coloured toasts), which is not served
// here. Each kind shows a plain android.widget.Toast with the message on its own background colour.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public final class Toasty {

    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int INFO_COLOR = Color.parseColor("#3F51B5");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int WARNING_COLOR = Color.parseColor("#FFA900");
    private static final int NORMAL_COLOR = Color.parseColor("#353A3E");

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message) {
        return make(context, message, ERROR_COLOR);
    }

    public static Toast info(Context context, int message) {
        return make(context, context.getString(message), INFO_COLOR);
    }

    public static Toast success(Context context, CharSequence message) {
        return make(context, message, SUCCESS_COLOR);
    }

    public static Toast warning(Context context, CharSequence message) {
        return make(context, message, WARNING_COLOR);
    }

    public static Toast normal(Context context, CharSequence message) {
        return make(context, message, NORMAL_COLOR);
    }

    /**
     * A short toast whose view is the message on a rounded background of the given colour.
     */
    private static Toast make(Context context, CharSequence message, int color) {
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);

        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(padding * 2);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setPadding(padding * 2, padding, padding * 2, padding);
        text.setBackground(background);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(text);
        return toast;
    }
}
