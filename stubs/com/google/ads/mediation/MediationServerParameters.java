// Stand-in for the ad SDK's mediation (an ad service, not rebuilt here): an adapter's server parameters.
package com.google.ads.mediation;

public abstract class MediationServerParameters {
}
