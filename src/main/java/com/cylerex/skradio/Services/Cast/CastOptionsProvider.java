/*
 * Supplies the Cast framework's options: sessions target the default media receiver, and no extra
 * session providers are given.
 */
package com.cylerex.skradio.Services.Cast;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // Only the receiver application ID is set; every other option keeps the builder's default.
        CastOptions.Builder builder = new CastOptions.Builder();
        // Cast sessions can only start against the receiver this ID names, the default media
        // receiver.
        builder.setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID);
        return builder.build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null is returned rather than an empty list, so no additional session providers are
        // supplied.
        return null;
    }
}
