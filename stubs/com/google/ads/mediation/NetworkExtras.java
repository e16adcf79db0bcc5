// Stand-in for the ad SDK's mediation (an ad service, not rebuilt here): an ad network's own extras.
package com.google.ads.mediation;

public interface NetworkExtras {
}
