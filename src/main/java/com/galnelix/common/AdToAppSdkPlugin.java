/*
 * Lists the host frameworks the SDK can be embedded in, each with a lowercase tag. fromName
 * matches a tag regardless of case, so "Unity" gives UNITY, and it returns ANDROID for null or any
 * unknown text.
 */
package com.galnelix.common;

public enum AdToAppSdkPlugin {
    ANDROID("android"),
    ADOBE_AIR("air"),
    COCOS2DX("cocos2dx"),
    B4A("b4a"),
    KORONA("korona"),
    MARMALADE("marmalade"),
    PHONEGAP("phonegap"),
    XAMARIN("xamarin"),
    UNITY("unity"),
    CONSTRUCT2("construct2"),
    GAMEMAKER("gamemaker");

    private String name;

    AdToAppSdkPlugin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static AdToAppSdkPlugin fromName(String text) {
        if (text != null) {
            for (AdToAppSdkPlugin b : AdToAppSdkPlugin.values()) {
                if (text.equalsIgnoreCase(b.name)) {
                    return b;
                }
            }
        }
        return ANDROID;
    }
}
