// A stand-in for StartApp's SDK: the gender values of the targeting preferences.
package com.startapp.android.publish;

public class SDKAdPreferences {

    public enum Gender {
        MALE, FEMALE
    }
}
