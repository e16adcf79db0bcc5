// Stand-in for the ad SDK's mediation (an ad service, not rebuilt here): the host's interstitial listener.
package com.google.ads.mediation;

import com.google.ads.AdRequest;

public interface MediationInterstitialListener {
    /** Received. */
    void a(MediationInterstitialAdapter adapter);

    /** Failed. */
    void a(MediationInterstitialAdapter adapter, AdRequest.ErrorCode errorCode);

    /** Present screen. */
    void a();

    /** Dismiss screen. */
    void b();

    /** Leave application. */
    void c();
}
