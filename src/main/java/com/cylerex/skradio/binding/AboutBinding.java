/*
 * Wraps the about layout: inflate builds the views without a parent and hands them to bind, which
 * looks up each required view by ID. bind either returns a binding holding the root and those
 * views or throws naming the first ID not found. Callers add the root to their own screen and use
 * the public fields.
 */
package com.cylerex.skradio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylerex.atradio.R;

/**
 * Binds R.layout.about. The four buttons and the version text are kept.
 */
public final class AboutBinding {
    private final ConstraintLayout root;
    /**
     * Typed as View, though bind only accepts a Button under this ID.
     */
    public final View shareButton;
    public final View facebookButton;
    public final View storeButton;
    public final View emailButton;
    public final TextView versionText;

    private AboutBinding(ConstraintLayout root, View shareButton, View facebookButton, View storeButton, View emailButton, TextView versionText) {
        this.root = root;
        this.shareButton = shareButton;
        this.facebookButton = facebookButton;
        this.storeButton = storeButton;
        this.emailButton = emailButton;
        this.versionText = versionText;
    }

    public ConstraintLayout getRootView() {
        return this.root;
    }

    /**
     * Inflates without a parent.
     */
    public static AboutBinding inflate(LayoutInflater inflater) {
        // With a null parent the root's layout parameters from the XML are not resolved; the
        // caller attaches it.
        View root = inflater.inflate(R.layout.about, null, false);
        return bind(root);
    }

    /**
     * All five IDs must exist. The first one missing is named in the thrown exception.
     */
    public static AboutBinding bind(View rootView) {
        // id always holds the ID being checked, so when a lookup fails and the ifs fall through,
        // it names the missing one; if b_store is absent, id equals R.id.b_store at the throw.
        int id = R.id.b_share;
        Button shareButton = rootView.findViewById(id);
        if (shareButton != null) {
            id = R.id.b_facebook;
            Button facebookButton = rootView.findViewById(id);
            if (facebookButton != null) {
                id = R.id.b_store;
                Button storeButton = rootView.findViewById(id);
                if (storeButton != null) {
                    id = R.id.b_email;
                    Button emailButton = rootView.findViewById(id);
                    if (emailButton != null) {
                        id = R.id.tv_version;
                        TextView versionText = rootView.findViewById(id);
                        if (versionText != null) {
                            // The root of about must be a ConstraintLayout, or this cast throws.
                            return new AboutBinding((ConstraintLayout) rootView, shareButton, facebookButton, storeButton, emailButton, versionText);
                        }
                    }
                }
            }
        }

        // getResourceName gives the full "package:type/name" form of the ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
