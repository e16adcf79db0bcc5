// Stand-in for the ad SDK's utilities (an ad service, not rebuilt here): only what AdMobAdapter calls.
package com.google.ads.util;

import android.content.Context;
import android.provider.Settings;

public final class AdUtil {
    private AdUtil() {
    }

    /** This device's id. */
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
