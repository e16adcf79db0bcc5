// Stand-in for the ad SDK's interstitial (an ad service, not rebuilt here): it fetches nothing; a
// load completes on the spot and a show reports its events and uses the ad up.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd {
    private AdListener listener;
    private boolean ready;

    /**
     * The stub ignores both arguments; the SDK's interstitial requests ads under the publisher id.
     */
    public InterstitialAd(Activity activity, String publisherId) {
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void a(AdRequest request) {
        ready = true;
        if (listener != null) {
            listener.a();
        }
    }

    /** True when a loaded ad waits to be shown. */
    public boolean a() {
        return ready;
    }

    /** Shows the loaded ad: it is presented, then dismissed. */
    public void b() {
        if (ready) {
            ready = false;
            if (listener != null) {
                listener.b();
                listener.c();
            }
        }
    }

    /** Stops loading: a load here is never pending. */
    public void c() {
    }
}
