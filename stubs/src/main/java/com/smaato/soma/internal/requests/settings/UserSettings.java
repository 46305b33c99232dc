// Stand-in for Smaato's SDK: the user targeting sent with a request.
package com.smaato.soma.internal.requests.settings;

/**
 * Keeps the targeting it is given; the native ad's text carries it.
 */
public class UserSettings {

    public enum Gender { MALE, FEMALE }

    private int age;
    private double latitude;
    private double longitude;
    private Gender gender;
    private String searchQuery;

    public void setAge(int age) {
        this.age = age;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setUserGender(Gender gender) {
        this.gender = gender;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public String toString() {
        return "age " + age + ", gender " + gender + ", at " + latitude + "," + longitude
                + ", query " + searchQuery;
    }
}
