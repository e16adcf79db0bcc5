// Stand-in for the ad SDK's ad size (an ad service, not rebuilt here): only what AdMobAdapter calls.
package com.google.ads;

/** A banner's size; a width of -1 fills the screen's width and a height of -2 follows it. */
public class AdSize {
    public static final AdSize b = new AdSize(320, 50);
    public static final AdSize c = new AdSize(300, 250);
    public static final AdSize d = new AdSize(468, 60);
    public static final AdSize e = new AdSize(728, 90);
    public static final AdSize f = new AdSize(160, 600);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** True when the width adapts to the screen. */
    public boolean c() {
        return width == -1;
    }

    /** True when the height adapts to the screen. */
    public boolean d() {
        return height == -2;
    }

    /** The largest of the given sizes that fits in this one, or null when none fits. */
    public AdSize a(AdSize... sizes) {
        AdSize best = null;
        for (AdSize size : sizes) {
            if (size.width <= width && size.height <= height
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }
}
