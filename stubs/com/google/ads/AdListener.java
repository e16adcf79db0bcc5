// Stand-in for the ad SDK's listener (an ad service, not rebuilt here): only what AdMobAdapter calls.
package com.google.ads;

/** Ad events: a() received, a(ErrorCode) failed, b() present screen, c() dismiss, d() leave app. */
public interface AdListener {
    void a();

    void a(AdRequest.ErrorCode errorCode);

    void b();

    void c();

    void d();
}
