// Stand-in for the ad SDK's mediation (an ad service, not rebuilt here): an interstitial adapter.
package com.google.ads.mediation;

import android.app.Activity;

public interface MediationInterstitialAdapter {
    /** Destroys the adapter. */
    void a();

    void a(MediationInterstitialListener listener, Activity activity, MediationServerParameters serverParameters,
            MediationAdRequest request, NetworkExtras networkExtras);

    /** The extras class. */
    Class b();

    /** The server parameters class. */
    Class c();

    /** Shows the loaded interstitial. */
    void e();
}
