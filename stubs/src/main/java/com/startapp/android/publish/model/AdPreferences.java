// A stand-in for StartApp's SDK: the targeting preferences a load is given.
package com.startapp.android.publish.model;

import com.startapp.android.publish.SDKAdPreferences;

/**
 * Keeps the targeting values it is given; toString lists those that were set.
 */
public class AdPreferences {

    private Double latitude;
    private Double longitude;
    private String age;
    private String keywords;
    private SDKAdPreferences.Gender gender;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setGender(SDKAdPreferences.Gender gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        return (latitude == null ? "" : " latitude " + latitude) + (longitude == null ? "" : " longitude " + longitude)
                + (age == null ? "" : " age " + age) + (keywords == null ? "" : " keywords " + keywords)
                + (gender == null ? "" : " gender " + gender);
    }
}
