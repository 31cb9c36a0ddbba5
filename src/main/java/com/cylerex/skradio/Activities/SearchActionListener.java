/*
 * Adapts a text field's keyboard editor-action callback to MainActivity. The constructor captures
 * the activity, three layouts, the suggestion field and a status label. Each editor action is then
 * passed, together with those same captured views, to the activity's onSuggestEditorAction.
 */
package com.cylerex.skradio.Activities;

import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

public final class SearchActionListener implements TextView.OnEditorActionListener {

    /**
     * All fields are final, so every action forwards the same view instances that were given to
     * the constructor.
     */
    public final MainActivity activity;

    public final LinearLayout firstLayout;

    public final LinearLayout secondLayout;

    public final LinearLayout thirdLayout;

    public final MaterialEditText suggestEditText;

    public final TextView statusText;

    public SearchActionListener(MainActivity activity,
                         LinearLayout firstLayout,
                         LinearLayout secondLayout,
                         LinearLayout thirdLayout,
                         MaterialEditText suggestEditText,
                         TextView statusText) {

        this.activity = activity;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.suggestEditText = suggestEditText;
        this.statusText = statusText;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns the activity's answer unchanged; under the OnEditorActionListener contract, true
        // tells the text view that the action was consumed.
        return this.activity.onSuggestEditorAction(firstLayout, secondLayout, thirdLayout, suggestEditText, statusText, v, actionId, event);
    }


}
