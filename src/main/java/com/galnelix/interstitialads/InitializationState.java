/*
 * Integer codes 0 to 3 tracking each ad provider's load state.
 */
package com.galnelix.interstitialads;

public class InitializationState {
    public static final int NOT_STARTED = 0;
    public static final int STARTED = 1;
    public static final int FAILED = 2;
    public static final int LOADED = 3;
}
