// Stand-in for the ad SDK's mediation (an ad service, not rebuilt here): a banner adapter.
package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;

public interface MediationBannerAdapter {
    /** Destroys the adapter. */
    void a();

    void a(MediationBannerListener listener, Activity activity, MediationServerParameters serverParameters,
            AdSize adSize, MediationAdRequest request, NetworkExtras networkExtras);

    /** The extras class. */
    Class b();

    /** The server parameters class. */
    Class c();

    /** The banner view. */
    View d();
}
