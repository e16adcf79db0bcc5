package com.google.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;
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
  private static AdRequest a(Activity activity, AdMobAdapterServerParameters serverParameters,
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
      adRequest.a(AdUtil.a((Context) activity));
    }

    return adRequest;
  }

  private MediationBannerListener a;
  private AdView c;
  private boolean destroyed;

  /**
   * Tears down whichever of the banner view and the interstitial exist, nulling each field after
   * its own teardown. It throws only when both are already null after an earlier call, so a second
   * call after a full teardown fails; a first call with nothing to tear down does nothing.
   */
  @Override
  public final void a() {
    boolean isAdViewNull = c == null;
    boolean isInterstitialAdNull = d == null;
    boolean shouldThrowException = isAdViewNull && isInterstitialAdNull && destroyed;
    if (shouldThrowException) {
        throw new IllegalStateException("Adapter has already been destroyed");
    }
    destroyed = true;
    if (c != null) {
      c.b();
      c.a();
      c = null;
    }
    if (d != null) {
    	d.c();
    	d = null;
    }
  }

  /**
   * The casts throw ClassCastException if other parameter or extras classes are passed; c() and
   * b() name the classes expected. The listener is stored first so inner class a can reach it.
   */
  @Override
  public final void a(MediationBannerListener listener, Activity activity, MediationServerParameters serverParameters, AdSize adSize,
      MediationAdRequest request, NetworkExtras networkExtras) {
    AdMobAdapterServerParameters serverParams = (AdMobAdapterServerParameters) serverParameters;
    AdMobAdapterExtras extras = (AdMobAdapterExtras) networkExtras;

    a = listener;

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
    c = new AdView(activity, adSize, publisherId);
    // The listener is attached before the request is sent.
    c.a(new a());
    AdRequest adRequest = a(activity, serverParams, request, extras);
    c.a(adRequest);
  }

  @Override public final View d() {
    return c;
  }

  private MediationInterstitialListener b;
  private InterstitialAd d;

  /**
   * Same shape as the banner load, without size handling; each call replaces d.
   */
  @Override
  public final void a(MediationInterstitialListener listener, Activity activity, MediationServerParameters serverParameters,
      MediationAdRequest request, NetworkExtras networkExtras) {
    AdMobAdapterServerParameters serverParams = (AdMobAdapterServerParameters) serverParameters;
    AdMobAdapterExtras extras = (AdMobAdapterExtras) networkExtras;

    b = listener;

    String publisherId = serverParams.a;
    d = new InterstitialAd(activity, publisherId);
    d.a(new b());
    AdRequest adRequest = a(activity, serverParams, request, extras);
    d.a(adRequest);
  }

  @Override public final void e() {
    d.b();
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
   * Forwards banner view events to the listener in field a. b() makes two calls, d() then a(), in
   * that order.
   */
  private class a implements AdListener {
    private a() {
    }

    @Override
    public final void a() {
        AdMobAdapter.this.a.a(AdMobAdapter.this);
    }

    @Override
    public final void a(AdRequest.ErrorCode errorCode) {
        AdMobAdapter.this.a.a(AdMobAdapter.this, errorCode);
    }

    @Override
    public final void b() {
        AdMobAdapter.this.a.d();
        AdMobAdapter.this.a.a();
    }

    @Override
    public final void c() {
        AdMobAdapter.this.a.b();
    }

    @Override
    public final void d() {
        AdMobAdapter.this.a.c();
    }
  }
  
  /**
   * Forwards interstitial events to the listener in field b; unlike the banner forwarder, b()
   * makes a single call.
   */
  private class b implements AdListener {
      private b() {
      }

      @Override
      public final void a() {
          AdMobAdapter.this.b.a(AdMobAdapter.this);
      }

      @Override
      public final void a(AdRequest.ErrorCode errorCode) {
          AdMobAdapter.this.b.a(AdMobAdapter.this, errorCode);
      }

      @Override
      public final void b() {
          AdMobAdapter.this.b.a();
      }

      @Override
      public final void c() {
          AdMobAdapter.this.b.b();
      }

      @Override
      public final void d() {
          AdMobAdapter.this.b.c();
      }
    }
}
