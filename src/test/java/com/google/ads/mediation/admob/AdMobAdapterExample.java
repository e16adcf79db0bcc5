/*
 * Each call reports its events synchronously because the stub views and ads complete loads on the
 * spot, so the printed order follows the call order. One listener per ad type keeps the banner and
 * interstitial logs apart. AdMobAdapterTest reuses PrintingListener to compare those logs as
 * strings.
 */
package com.google.ads.mediation.admob;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the mediation host's part under Robolectric: loads a banner and an interstitial through
 * AdMobAdapter, shows the interstitial and destroys the adapter, printing each event.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobAdapterExample {

    /** Prints each event it gets and keeps them in order. */
    static class PrintingListener implements MediationBannerListener, MediationInterstitialListener {
        final String name;
        final StringBuilder events = new StringBuilder();

        PrintingListener(String name) {
            this.name = name;
        }

        /**
         * Every event ends with a semicolon, so a log reads like "received;click;" and a test can
         * compare it whole.
         */
        void event(String event) {
            events.append(event).append(';');
            System.out.println(name + ": " + event);
        }

        public void a(MediationBannerAdapter adapter) {
            event("received");
        }

        public void a(MediationInterstitialAdapter adapter) {
            event("received");
        }

        public void a(MediationBannerAdapter adapter, AdRequest.ErrorCode errorCode) {
            event("failed " + errorCode);
        }

        public void a(MediationInterstitialAdapter adapter, AdRequest.ErrorCode errorCode) {
            event("failed " + errorCode);
        }

        public void a() {
            event("present");
        }

        public void b() {
            event("dismiss");
        }

        public void c() {
            event("leave application");
        }

        public void d() {
            event("click");
        }
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdMobAdapterServerParameters serverParameters = new AdMobAdapterServerParameters();
        serverParameters.a = "example-publisher-id";
        // The last argument marks this as a test request; birthday, gender, keywords and location
        // are all left null.
        MediationAdRequest request = new MediationAdRequest(null, null, null, null, true);
        AdMobAdapter adapter = new AdMobAdapter();

        // AdSize.b is passed as the banner size with no extras; the banner view is read back
        // through d() once the load call returns.
        adapter.a(new PrintingListener("banner"), activity, serverParameters, AdSize.b, request, null);
        System.out.println("banner view: " + adapter.d());
        // A click on the stub view reaches the banner listener through the adapter.
        adapter.d().performClick();

        adapter.a(new PrintingListener("interstitial"), activity, serverParameters, request, null);
        adapter.e();

        // Destroys the adapter once; AdMobAdapterTest expects a second destroy to throw
        // IllegalStateException.
        adapter.a();
        System.out.println("adapter destroyed");
    }
}
