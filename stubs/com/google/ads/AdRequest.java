// Stand-in for the ad SDK's request (an ad service, not rebuilt here): it keeps what it is given.
package com.google.ads;

import android.location.Location;

import com.google.ads.mediation.NetworkExtras;

import java.util.Date;
import java.util.Set;

public class AdRequest {

    public enum ErrorCode { NO_FILL }

    public enum Gender { }

    private Date birthday;
    private Gender gender;
    private Set<String> keywords;
    private Location location;
    private NetworkExtras extras;
    private String testDevice;

    public AdRequest a(Date birthday) {
        this.birthday = birthday;
        return this;
    }

    public AdRequest a(Gender gender) {
        this.gender = gender;
        return this;
    }

    public AdRequest a(Set<String> keywords) {
        this.keywords = keywords;
        return this;
    }

    public AdRequest a(Location location) {
        this.location = location;
        return this;
    }

    public AdRequest a(NetworkExtras extras) {
        this.extras = extras;
        return this;
    }

    /** Marks the device with this id as a test device. */
    public AdRequest a(String testDevice) {
        this.testDevice = testDevice;
        return this;
    }
}
