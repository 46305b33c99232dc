// Stand-in for Yandex's SDK: why a load failed.
package com.yandex.mobile.ads;

public class AdRequestError {

    private final String description;

    AdRequestError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
