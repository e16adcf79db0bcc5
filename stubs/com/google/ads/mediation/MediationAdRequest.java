// Stand-in for the ad SDK's mediation (an ad service, not rebuilt here): what the host asks an
// adapter to load.
package com.google.ads.mediation;

import android.location.Location;

import com.google.ads.AdRequest;

import java.util.Date;
import java.util.Set;

public class MediationAdRequest {
    private final Date birthday;
    private final AdRequest.Gender gender;
    private final Set<String> keywords;
    private final Location location;
    private final boolean testing;

    public MediationAdRequest(Date birthday, AdRequest.Gender gender, Set<String> keywords,
            Location location, boolean testing) {
        this.birthday = birthday;
        this.gender = gender;
        this.keywords = keywords;
        this.location = location;
        this.testing = testing;
    }

    public Date a() {
        return birthday;
    }

    public AdRequest.Gender b() {
        return gender;
    }

    public Set<String> c() {
        return keywords;
    }

    public Location d() {
        return location;
    }

    /** True for a test request. */
    public boolean e() {
        return testing;
    }
}
