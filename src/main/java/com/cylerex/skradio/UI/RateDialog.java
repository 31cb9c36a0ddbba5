/*
 * Builds and drives a five-star rate-me dialog whose contents come from an inflated layout.
 * build() looks up the views, wires each star to setRating with its own count, and configures a
 * MaterialDialog builder with close and close-forever buttons; callers then attach button
 * callbacks and take the builder from getDialog. setRating logs the rating and redraws the stars.
 * It points the action button and description at the store for four or five stars and at email
 * feedback for fewer. The analytics logger is created on first use and reused.
 */
package com.cylerex.skradio.UI;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerex.atradio.R;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.platform.analytics.AnalyticsLogger;
import com.cylerex.skradio.platform.analytics.AnalyticsLoggerFactory;

public class RateDialog {

    private final Context context;
    /**
     * Null until build() runs; it holds the configured builder, not a shown dialog.
     */
    private MaterialDialog.Builder dialog;

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private Button actionButton;
    private ImageView badge;
    private TextView title;
    private TextView description;
    private AnalyticsLogger tracker;

    public RateDialog(Context context) {
        this.context = context;
    }

    /**
     * Creates the logger the first time any event is logged, then returns the same instance on
     * later calls.
     */
    private AnalyticsLogger getTracker() {
        if (tracker == null) {
            tracker = new AnalyticsLoggerFactory().createLogger(context);
        }
        return tracker;
    }

    private void onStar1Click(View v) {
        setRating(1);
    }

    private void onStar2Click(View v) {
        setRating(2);
    }

    private void onStar3Click(View v) {
        setRating(3);
    }

    private void onStar4Click(View v) {
        setRating(4);
    }

    private void onStar5Click(View v) {
        setRating(5);
    }

    private void onStoreClick(View v) {
        getTracker().logEvent(context, "rateme_store_click");
        // Opens the store URL from AppUtils with a generic VIEW intent, so whichever app handles
        // that URL receives it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getStoreUrl(context))));

    }

    private void onFeedbackClick(View v) {
        getTracker().logEvent(context, "rateme_feedback_click");
        AppUtils.sendEmail(context, context.getString(R.string.feedback_subject, "7.7"), "", context.getString(R.string.send_via_email));
    }

    public RateDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate_me, null);

        star1 = view.findViewById(R.id.iv_star1);
        star2 = view.findViewById(R.id.iv_star2);
        star3 = view.findViewById(R.id.iv_star3);
        star4 = view.findViewById(R.id.iv_star4);
        star5 = view.findViewById(R.id.iv_star5);

        star1.setOnClickListener(v -> onStar1Click(v));
        star2.setOnClickListener(v -> onStar2Click(v));
        star3.setOnClickListener(v -> onStar3Click(v));
        star4.setOnClickListener(v -> onStar4Click(v));
        star5.setOnClickListener(v -> onStar5Click(v));

        actionButton = view.findViewById(R.id.b_action);
        title = view.findViewById(R.id.tv_rateme_title);
        description = view.findViewById(R.id.tv_rateme_desc);
        badge = view.findViewById(R.id.iv_badge);

        // Positive is the close button and negative the close-forever button; their callbacks are
        // attached afterwards through setLaterListener and setNeverListener.
        MaterialDialog.Builder builder = new AppDialog(context);
        builder.customView(view, true);
        builder.positiveText(R.string.close);
        builder.negativeText(R.string.close_forever);
        builder.negativeColor(ContextCompat.getColor(context, R.color.daynight_title_text));

        // Until this assignment dialog is null, so setLaterListener and setNeverListener throw
        // if called before build().
        dialog = builder;
        return this;
    }

    public MaterialDialog.Builder getDialog() {
        return dialog;
    }

    public void setRating(int stars) {
        // Any value outside 1 to 5 becomes 5, so setRating(0) and setRating(9) both log and
        // display a five-star rating.
        if (stars < 1 || stars > 5) stars = 5;

        // This logs even when build() has not run; ratings of 4 and 5 go to the good event and 1
        // to 3 to the bad one, with the count as the stars parameter.
        getTracker().logIntEvent(context, stars >= 4 ? "rateme_good" : "rateme_bad", "stars", stars);

        // In landscape the title and badge are hidden, and no later call shows them again.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (title != null && badge != null) {
                title.setVisibility(View.GONE);
                badge.setVisibility(View.GONE);
            }
        }

        // These null checks let setRating run before build(), skipping all view updates.
        if (actionButton != null && description != null) {
            actionButton.setVisibility(View.VISIBLE);
            if (stars >= 4) {
                // Four or five stars point the button at the store and put the store name into
                // both texts.
                actionButton.setOnClickListener(v -> onStoreClick(v));
                description.setText(context.getString(R.string.rate_positive, AppUtils.getStoreName(context)));
                actionButton.setText(context.getString(R.string.rate_button_positive, AppUtils.getStoreName(context)));
            } else {
                description.setText(R.string.rate_negative);
                actionButton.setText(R.string.rate_button_negative);
                actionButton.setOnClickListener(v -> onFeedbackClick(v));
            }
        }

        if (star1 == null || star2 == null || star3 == null || star4 == null || star5 == null) return;

        // star1 is never reset because the clamp above guarantees a rating of at least 1, which
        // always fills it.
        Drawable star_unchecked = ContextCompat.getDrawable(context, R.drawable.ic_star_o);
        Drawable star_checked = ContextCompat.getDrawable(context, R.drawable.ic_star);
        star2.setImageDrawable(star_unchecked);
        star3.setImageDrawable(star_unchecked);
        star4.setImageDrawable(star_unchecked);
        star5.setImageDrawable(star_unchecked);

        // fall through so every star up to the rating is filled
        switch (stars) {
            // Example: stars 3 enters at case 3 and runs on through cases 2 and 1, filling stars 1
            // to 3 while 4 and 5 keep the unchecked drawable set above.
            case 5:
                star5.setImageDrawable(star_checked);
            case 4:
                star4.setImageDrawable(star_checked);
            case 3:
                star3.setImageDrawable(star_checked);
            case 2:
                star2.setImageDrawable(star_checked);
            case 1:
                star1.setImageDrawable(star_checked);
            default:
                // do nothing
        }
    }

    public RateDialog setLaterListener(MaterialDialog.SingleButtonCallback listener) {
        dialog.onPositive(listener);
        return this;
    }

    public RateDialog setNeverListener(MaterialDialog.SingleButtonCallback listener) {
        dialog.onNegative(listener);
        return this;
    }
}
