// A stand-in for Woobi's SDK: what went wrong.
package com.woobi;

public class WoobiError {

    private final String message;

    WoobiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
