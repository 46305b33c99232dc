// Stand-in for Google Mobile Ads' SDK: an ad request and its builder.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.Date;

/** The targeting a load was asked with. */
public final class AdRequest {

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /** The last request built, kept only so a test can read the targeting that reached it. */
    public static AdRequest last;

    public final Date birthday;
    public final int gender;
    public final Location location;

    private AdRequest(Builder builder) {
        birthday = builder.birthday;
        gender = builder.gender;
        location = builder.location;
    }

    public static final class Builder {

        private Date birthday;
        private int gender;
        private Location location;

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        /** Accepted; the extras change nothing here. */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            // The extras are dropped here, unlike the Google Mobile Ads SDK, which passes them to
            // the network of the named adapter.
            return this;
        }

        public AdRequest build() {
            last = new AdRequest(this);
            return last;
        }
    }
}
