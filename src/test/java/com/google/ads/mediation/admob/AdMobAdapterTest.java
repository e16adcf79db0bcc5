/*
 * Checks AdMobAdapter against the stub SDK: how a requested banner size is matched, what the
 * AdRequest it builds carries, which listener gets each event, and what destroy does. JUnit makes
 * a new instance per test, so the adapter, request and listeners start fresh each time; stub
 * internals are read with ReflectionHelpers.
 */
package com.google.ads.mediation.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.admob.AdMobAdapterExample.PrintingListener;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdMobAdapterTest {
    Activity activity;
    AdMobAdapterServerParameters serverParameters = new AdMobAdapterServerParameters();
    MediationAdRequest request = new MediationAdRequest(null, null, null, null, false);
    AdMobAdapter adapter = new AdMobAdapter();
    PrintingListener banner = new PrintingListener("banner");
    PrintingListener interstitial = new PrintingListener("interstitial");

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        serverParameters.a = "publisher";
    }

    /**
     * Loads a banner into the shared adapter with the current request field and returns whatever
     * view d() then holds, null when no view was made.
     */
    View bannerOf(int width, int height, AdMobAdapterExtras extras) {
        adapter.a(banner, activity, serverParameters, new AdSize(width, height), request, extras);
        return adapter.d();
    }

    static void assertSize(int width, int height, View view) {
        assertEquals(width, view.getLayoutParams().width);
        assertEquals(height, view.getLayoutParams().height);
    }

    /**
     * Reads the AdRequest the stub AdView kept from its last load, so it needs a loaded banner
     * view.
     */
    AdRequest bannerRequest() {
        return ReflectionHelpers.getField(adapter.d(), "request");
    }

    @Test
    public void bannerTakesTheBestStandardSizeUnlessItsSizeIsKept() {
        // 500x100 comes back as 468x60, the largest by area of the stub's standard sizes that fits
        // (320x50 fits too but is smaller); a -1 width and a -2 height pass through unchanged.
        assertSize(468, 60, bannerOf(500, 100, null));
        assertEquals("received;", banner.events.toString());
        assertSize(-1, 50, bannerOf(-1, 50, null));
        assertSize(320, -2, bannerOf(320, -2, null));
        AdMobAdapterExtras exact = new AdMobAdapterExtras(null);
        exact.a(true);
        // With the exact-size flag set, the requested 500x100 is kept even though it is no
        // standard size.
        assertSize(500, 100, bannerOf(500, 100, exact));
    }

    @Test
    public void noStandardSizeFitsEndsWithNoFillBeforeAnyView() {
        // Every stub standard size is at least 50 high, so 300x40 fits none: the listener gets
        // NO_FILL, no view is created, and destroy must still succeed afterward.
        assertNull(bannerOf(300, 40, null));
        assertEquals("failed NO_FILL;", banner.events.toString());
        adapter.a();
    }

    @Test
    public void requestCarriesCopiedExtrasWithTheAdapterKeys() {
        AdMobAdapterExtras callers = new AdMobAdapterExtras(null);
        callers.a("own", "value");
        bannerOf(320, 50, callers);
        Map<String, Object> sent = ReflectionHelpers.getField(ReflectionHelpers.getField(bannerRequest(), "extras"), "extras");
        Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("own", "value");
        expected.put("_norefresh", "t");
        expected.put("gw", 1);
        assertEquals(expected, sent);
        // The caller's extras keep only their own key, so the adapter must add its keys to a copy.
        assertEquals(Map.of("own", "value"), ReflectionHelpers.getField(callers, "extras"));
        assertNull(ReflectionHelpers.getField(bannerRequest(), "testDevice"));

        serverParameters.b = "hac";
        // A test request made with an ANDROID_ID set must use that id as the test device, and
        // server parameter b must appear as mad_hac.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        request = new MediationAdRequest(null, null, null, null, true);
        bannerOf(320, 50, null);
        sent = ReflectionHelpers.getField(ReflectionHelpers.getField(bannerRequest(), "extras"), "extras");
        assertEquals("hac", sent.get("mad_hac"));
        assertEquals("device-1", ReflectionHelpers.getField(bannerRequest(), "testDevice"));
    }

    @Test
    public void interstitialLoadsAndShows() {
        adapter.a(interstitial, activity, serverParameters, request, null);
        assertEquals("received;", interstitial.events.toString());
        adapter.e();
        assertEquals("received;present;dismiss;", interstitial.events.toString());
    }

    @Test
    public void bannerEventsReachTheBannerListenerWithTheClickFirst() {
        // The stub view's click fires present and then leave-app. The banner listener must see
        // click before both, and the interstitial load that follows must not reach it.
        bannerOf(320, 50, null).performClick();
        adapter.a(interstitial, activity, serverParameters, request, null);
        assertEquals("received;click;present;leave application;", banner.events.toString());
        assertEquals("received;", interstitial.events.toString());
    }

    @Test
    public void destroyTearsDownBothAndThrowsTheSecondTime() {
        View view = bannerOf(320, 50, null);
        adapter.a(interstitial, activity, serverParameters, request, null);
        adapter.a();
        assertNull(adapter.d());
        // The stub view drops its listener on destroy, so this click adds nothing.
        view.performClick();
        assertEquals("received;", banner.events.toString());
        assertThrows(IllegalStateException.class, adapter::a);
    }

    @Test
    public void typesNameTheServerParametersAndExtras() {
        assertEquals(AdMobAdapterServerParameters.class, adapter.c());
        assertEquals(AdMobAdapterExtras.class, adapter.b());
    }
}
