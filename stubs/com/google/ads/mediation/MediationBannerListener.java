// Stand-in for the ad SDK's mediation (an ad service, not rebuilt here): the host's banner listener.
package com.google.ads.mediation;

import com.google.ads.AdRequest;

public interface MediationBannerListener {
    /** Received. */
    void a(MediationBannerAdapter adapter);

    /** Failed. */
    void a(MediationBannerAdapter adapter, AdRequest.ErrorCode errorCode);

    /** Present screen. */
    void a();

    /** Dismiss screen. */
    void b();

    /** Leave application. */
    void c();

    /** Click. */
    void d();
}
