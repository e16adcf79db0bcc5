package com.google.ads.mediation.admob;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;
import com.google.ads.util.AdUtil;

public class AdMobAdapter implements MediationBannerAdapter, MediationInterstitialAdapter {

  /**
   * Builds the request for both the banner and interstitial loads. The parameter is rebound to a
   * new AdMobAdapterExtras built from the caller's extras, and the keys below are added to that
   * new object.
   */
  private static AdRequest buildAdRequest(Activity activity, AdMobAdapterServerParameters serverParameters,
      MediationAdRequest request, AdMobAdapterExtras networkExtras) {
    networkExtras = new AdMobAdapterExtras(networkExtras);
    networkExtras.a("_norefresh", "t");
    networkExtras.a("gw", 1);

    // mad_hac is sent only when the server parameter is set; a null value adds no key.
    if (serverParameters.b != null) {
      networkExtras.a("mad_hac", serverParameters.b);
    }

    AdRequest adRequest = new AdRequest();
    adRequest = adRequest.a(request.b());
    adRequest = adRequest.a(request.a());
    adRequest = adRequest.a(request.c());
    adRequest = adRequest.a(request.d());
    adRequest = adRequest.a(networkExtras);

    if (request.e()) {
      adRequest.a(AdUtil.a(activity));
    }

    return adRequest;
  }

  private MediationBannerListener bannerListener;
  private AdView adView;
  private boolean destroyed;

  /**
   * Tears down whichever of the banner view and the interstitial exist, nulling each field after
   * its own teardown. It throws only when both are already null after an earlier call, so a second
   * call after a full teardown fails; a first call with nothing to tear down does nothing.
   */
  @Override
  public final void a() {
    if (adView == null && interstitialAd == null && destroyed) {
        throw new IllegalStateException("Adapter has already been destroyed");
    }
    destroyed = true;
    if (adView != null) {
      adView.b();
      adView.a();
      adView = null;
    }
    if (interstitialAd != null) {
    	interstitialAd.c();
    	interstitialAd = null;
    }
  }

  /**
   * The casts throw ClassCastException if other parameter or extras classes are passed; c() and
   * b() name the classes expected. The listener is stored first so BannerAdListener can reach it.
   */
  @Override
  public final void a(MediationBannerListener listener, Activity activity, MediationServerParameters serverParameters, AdSize adSize,
      MediationAdRequest request, NetworkExtras networkExtras) {
    AdMobAdapterServerParameters serverParams = (AdMobAdapterServerParameters) serverParameters;
    AdMobAdapterExtras extras = (AdMobAdapterExtras) networkExtras;

    bannerListener = listener;

    // The size is replaced only when adSize.d() and adSize.c() are both false and the extras do
    // not set c(). A null result ends the load with NO_FILL before any view is created.
    if (!adSize.d() && !adSize.c() && (extras == null || !extras.c())) {
      adSize = adSize.a(AdSize.b, AdSize.d, AdSize.e, AdSize.c, AdSize.f);
      if (adSize == null) {
        listener.a(this, AdRequest.ErrorCode.NO_FILL);
        return;
      }
    }

    String publisherId = serverParams.a;
    adView = new AdView(activity, adSize, publisherId);
    // The listener is attached before the request is sent.
    adView.a(new BannerAdListener());
    AdRequest adRequest = buildAdRequest(activity, serverParams, request, extras);
    adView.a(adRequest);
  }

  @Override public final View d() {
    return adView;
  }

  private MediationInterstitialListener interstitialListener;
  private InterstitialAd interstitialAd;

  /**
   * Same shape as the banner load, without size handling; each call replaces interstitialAd.
   */
  @Override
  public final void a(MediationInterstitialListener listener, Activity activity, MediationServerParameters serverParameters,
      MediationAdRequest request, NetworkExtras networkExtras) {
    AdMobAdapterServerParameters serverParams = (AdMobAdapterServerParameters) serverParameters;
    AdMobAdapterExtras extras = (AdMobAdapterExtras) networkExtras;

    interstitialListener = listener;

    String publisherId = serverParams.a;
    interstitialAd = new InterstitialAd(activity, publisherId);
    interstitialAd.a(new InterstitialAdListener());
    AdRequest adRequest = buildAdRequest(activity, serverParams, request, extras);
    interstitialAd.a(adRequest);
  }

  @Override public final void e() {
    interstitialAd.b();
  }

  /**
   * Names the class that both load methods cast the server parameters to.
   */
  @Override
  public final Class c() {
    return AdMobAdapterServerParameters.class;
  }

  @Override
  public final Class b() {
    return AdMobAdapterExtras.class;
  }

  /**
   * Forwards banner view events to bannerListener. b() makes two calls, d() then a(), in
   * that order.
   */
  private class BannerAdListener implements AdListener {
    private BannerAdListener() {
    }

    @Override
    public final void a() {
        AdMobAdapter.this.bannerListener.a(AdMobAdapter.this);
    }

    @Override
    public final void a(AdRequest.ErrorCode errorCode) {
        AdMobAdapter.this.bannerListener.a(AdMobAdapter.this, errorCode);
    }

    @Override
    public final void b() {
        AdMobAdapter.this.bannerListener.d();
        AdMobAdapter.this.bannerListener.a();
    }

    @Override
    public final void c() {
        AdMobAdapter.this.bannerListener.b();
    }

    @Override
    public final void d() {
        AdMobAdapter.this.bannerListener.c();
    }
  }
  
  /**
   * Forwards interstitial events to interstitialListener; unlike the banner forwarder, b()
   * makes a single call.
   */
  private class InterstitialAdListener implements AdListener {
      private InterstitialAdListener() {
      }

      @Override
      public final void a() {
          AdMobAdapter.this.interstitialListener.a(AdMobAdapter.this);
      }

      @Override
      public final void a(AdRequest.ErrorCode errorCode) {
          AdMobAdapter.this.interstitialListener.a(AdMobAdapter.this, errorCode);
      }

      @Override
      public final void b() {
          AdMobAdapter.this.interstitialListener.a();
      }

      @Override
      public final void c() {
          AdMobAdapter.this.interstitialListener.b();
      }

      @Override
      public final void d() {
          AdMobAdapter.this.interstitialListener.c();
      }
    }
}
