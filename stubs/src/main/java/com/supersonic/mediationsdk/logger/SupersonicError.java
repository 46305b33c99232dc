// Stand-in for Supersonic's SDK: why a request failed.
package com.supersonic.mediationsdk.logger;

public class SupersonicError {

    private final String errorMessage;

    public SupersonicError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
