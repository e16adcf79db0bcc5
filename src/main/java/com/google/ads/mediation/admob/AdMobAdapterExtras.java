/*
 * Keeps a key-to-value map of request extras and a flag for keeping the banner's requested size.
 * The copy constructor duplicates both, so keys later added to a copy leave the source unchanged.
 */
package com.google.ads.mediation.admob;

import com.google.ads.mediation.NetworkExtras;

import java.util.HashMap;

/**
 * The adapter's extras: keys sent with the request, and c(), which keeps the banner's size as it
 * was asked for.
 */
public final class AdMobAdapterExtras implements NetworkExtras {
  private final HashMap<String, Object> extras = new HashMap<String, Object>();
  private boolean exactSize;

  /** Copies the given extras; null gives empty ones. */
  public AdMobAdapterExtras(AdMobAdapterExtras other) {
    if (other != null) {
      extras.putAll(other.extras);
      exactSize = other.exactSize;
    }
  }

  /**
   * A later put with the same key replaces the earlier value.
   */
  public void a(String key, Object value) {
    extras.put(key, value);
  }

  public void a(boolean exactSize) {
    this.exactSize = exactSize;
  }

  public boolean c() {
    return exactSize;
  }
}
