package com.pelvadex.ninjaescape.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class NinjaActivityTest {
    ActivityController<NinjaActivity> controller;
    NinjaActivity activity;
    NinjaView view;

    @Before
    public void start() {
        NinjaLauncher.tellMediaInfo();
        controller = Robolectric.buildActivity(NinjaActivity.class).setup();
        activity = controller.get();
        view = activity.ninjaView;
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopThreads() {
        view.paused = true;
        view.runner.stop();
        view.roller.stop();
    }

    @Test
    public void startShowsTheMenuFullScreenAndRequestsAnInterstitial() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(800, view.width);
        assertEquals(480, view.height);
        assertTrue(view.onMenu);
        assertFalse(view.paused);
        InterstitialAd ad = ReflectionHelpers.getField(activity, "interstitialAd");
        assertTrue(ad.a());
    }
}
