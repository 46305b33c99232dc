// Stand-in for TapSense's SDK: the targeting sent with a request; its values are accepted.
package com.tapsense.android.publisher;

import android.location.Location;

import java.util.Date;

public class TSKeywordMap {

    public enum Gender { MALE, FEMALE }

    private TSKeywordMap() {
    }

    public static class Builder {

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder setGender(Gender gender) {
            return this;
        }

        public TSKeywordMap build() {
            return new TSKeywordMap();
        }
    }
}
