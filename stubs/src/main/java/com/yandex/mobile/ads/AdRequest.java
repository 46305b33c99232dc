// Stand-in for Yandex's SDK: an ad request; its context query and location are accepted.
package com.yandex.mobile.ads;

import android.location.Location;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Dropped here; the SDK sends it with the request.
         */
        public Builder withContextQuery(String contextQuery) {
            return this;
        }

        public Builder withLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
