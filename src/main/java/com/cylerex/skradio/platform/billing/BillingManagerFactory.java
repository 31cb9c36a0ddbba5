package com.cylerex.skradio.platform.billing;

import android.content.Context;

public class BillingManagerFactory {

    /**
     * The app store is not served here, so the stand-in that answers unpaid is returned. Callers
     * still treat null as "no billing on this device".
     */
    public BillingManager createBillingManager(Context context) {
        return new UnpaidBillingManager();
    }
}
