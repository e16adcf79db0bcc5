// Stand-in for the ad SDK's banner view (an ad service, not rebuilt here): it fetches nothing; a
// load completes on the spot and a tap presents the ad and leaves the app.
package com.google.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    private AdListener listener;
    private AdRequest request;

    /**
     * The publisher id is ignored here; the SDK's banner requests ads under it.
     */
    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
        setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.b();
                    listener.d();
                }
            }
        });
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void a(AdRequest request) {
        this.request = request;
        if (listener != null) {
            listener.a();
        }
    }

    /** Destroys the view: no more events. */
    public void a() {
        listener = null;
    }

    /** Stops loading: a load here is never pending. */
    public void b() {
    }
}
