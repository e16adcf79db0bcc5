/*
 * Plain public fields without checks; either stays null until the host sets it.
 */
package com.google.ads.mediation.admob;

import com.google.ads.mediation.MediationServerParameters;

/**
 * The adapter's server parameters: a is the publisher id, b the optional mad_hac value.
 */
public final class AdMobAdapterServerParameters extends MediationServerParameters {
  public String a;
  public String b;
}
