/*
 * Hosts the game's NinjaView in a full-screen window, restoring its state from a private
 * preferences file on creation and saving it on pause and destroy. It starts one interstitial
 * request on creation; a delayed handler message later checks that interstitial and, when a()
 * returns true, calls b() and starts the next request. Pressing back opens a three-choice dialog
 * instead of closing the activity at once.
 */
package com.pelvadex.ninjaescape.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class NinjaActivity extends Activity {

    NinjaView ninjaView;
    private InterstitialAd interstitialAd;

    /**
     * Treats every message the same way and ignores its what code; while interstitialAd is still
     * null the message does nothing.
     */
    Handler handler = new Handler() {
		@Override
		public final void handleMessage(final Message message) {
			if (interstitialAd != null) {
				if (interstitialAd.a()) {
					interstitialAd.b();
					// Starts a fresh request on the same object after b(), so a later delayed
					// message has another ad to check.
					interstitialAd.a(new AdRequest());
				}
			}
		}
	};

	public final void showInterstitialDelayed() {
		// The code 101 is never read by handleMessage; only the 2000 ms delay affects behaviour.
		handler.sendEmptyMessageDelayed(101, 2000);
	}

    public final void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.strRateUs,
			new DialogInterface.OnClickListener() {
				public final void onClick(final DialogInterface dialog, final int which) {
					final Intent i = new Intent(Intent.ACTION_VIEW);
					// Builds the store link from this app's own package name, so it follows
					// whatever package the app is installed under.
					i.setData(Uri.parse("market://details?id="+getPackageName()));
					startActivity(i);
				}
        	});
        builder.setNeutralButton(R.string.strNoAds,
			new DialogInterface.OnClickListener() {
				public final void onClick(final DialogInterface dialog, final int which) {
					final Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.example.ninjaescape.pro"));
					startActivity(i);
				}
            });
        builder.setNegativeButton(R.string.strExitGame,
			new DialogInterface.OnClickListener() {
				public final void onClick(final DialogInterface dialog, final int which) {
        			finish();
				}
        	});

        builder.setTitle(R.string.strAreYouSure);
        builder.show();
    }

    /**
     * Replaces the default back behaviour, so the activity finishes only through the dialog's exit
     * button.
     */
    public void onBackPressed() {
        showExitDialog();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);     				// removes title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);      		// removed notification bar
        setContentView(R.layout.main);
        ninjaView = findViewById(R.id.ninjaView1);
		// The same private file, "gogoShared", is read here and written in onPause and onDestroy;
		// the names must match.
		ninjaView.restoreState(getSharedPreferences("gogoShared", Context.MODE_PRIVATE));
		ninjaView.postInvalidate();
    	
       	interstitialAd = new InterstitialAd(this, "YOUR_ADMOB_PUBLISHER_ID");	/* AdMob publisher id */
   		// Requesting at creation gives the ad time to load before the handler first checks it.
   		interstitialAd.a(new AdRequest()); 								/* initiate a request */
    }

    @Override
    protected void onDestroy() {
		// State is written here, before super.onDestroy(), and on pause.
		ninjaView.saveState(getSharedPreferences("gogoShared", Context.MODE_PRIVATE).edit());
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
		// Saving on pause as well matters because Android does not guarantee onDestroy runs before
		// the process is killed.
		ninjaView.saveState(getSharedPreferences("gogoShared", Context.MODE_PRIVATE).edit());
    }

    public void onResume() {
        super.onResume();
    }
}
