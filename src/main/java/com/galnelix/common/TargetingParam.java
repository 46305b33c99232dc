/*
 * Collects the key names for targeting parameters and the accepted values for gender, occupation
 * and relationship. Two helpers turn string parameters into a Date and a Location.
 */
package com.galnelix.common;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TargetingParam {
    public static final String KEYWORDS             = "keywords";
    public static final String INTERESTS            = "interests";
    public static final String USER_AGE             = "age";
    public static final String USER_GENDER          = "gender";
    public static final String USER_BIRTHDAY        = "birthday";
    public static final String USER_OCCUPATION      = "occupation";
    public static final String USER_RELATIONSHIP    = "relationship";
    public static final String USER_LATITUDE        = "latitude";
    public static final String USER_LONGITUDE       = "longitude";
    
    public static final String USER_GENDER_MALE     = "male";    
    public static final String USER_GENDER_FEMALE   = "female";

    public static final String USER_OCCUPATION_SCHOOL   = "school";
    public static final String USER_OCCUPATION_UNIVERSITY = "university";
    public static final String USER_OCCUPATION_WORK = "work";

    public static final String USER_RELATIONSHIP_SINGLE = "single";
    public static final String USER_RELATIONSHIP_ENGAGED = "engaged";
    public static final String USER_RELATIONSHIP_MARRIED = "married";
    public static final String USER_RELATIONSHIP_DIVORCED = "divorced";

    /**
     * Parses day.month.year, so "05.03.1990" gives 5 March 1990; null or unparseable input returns
     * null. Default lenient parsing rolls an invalid day over, so "31.02.1990" becomes 3 March
     * 1990.
     */
    public static Date birthdayToDate(String bd) {
        if (bd == null) return null;

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Date date = null;

        try {
            date = sdf.parse(bd);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static Location getLocation(String strLatitude, String strLongitude) {
        Location location = null;

        // Both coordinates must be present or the result is null; a non-numeric string makes
        // parseDouble throw NumberFormatException, which is not caught here.
        if (strLatitude != null && strLongitude != null) {
            location = new Location("AdToApp");
            location.setLatitude(Double.parseDouble(strLatitude));
            location.setLongitude(Double.parseDouble(strLongitude));
        }

        return location;
    }
}
