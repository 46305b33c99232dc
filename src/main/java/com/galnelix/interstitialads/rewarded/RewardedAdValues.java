/*
 * An immutable pair of the reward currency's name and amount, both kept as strings; in the tests
 * the name comes from config or stays empty.
 */
package com.galnelix.interstitialads.rewarded;

/**
 * The reward currency from the server's rewarded settings.
 */
public final class RewardedAdValues {

    private final String name;
    private final String value;

    public RewardedAdValues(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
