package com.synoro.qwizard.android.core.utils;

import java.util.Calendar;
import java.util.List;

public class FieldValidator {

    private static final String REGEX_EMAIL = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
    // 6 to 20 characters with at least one letter and one digit
    private static final String REGEX_PASSWORD = "(?=.*[A-Za-z])(?=.*[0-9]).{6,20}";
    // letters, spaces, '.', '-' and apostrophes, 2 to 50 characters
    private static final String REGEX_NAME = "[\\p{L} .'\u2019-]{2,50}";
    // 7 to 15 digits, optionally after a '+' (the country code is prefixed to the number)
    private static final String REGEX_MOBILE = "\\+?[0-9]{7,15}";

    /**
     * Whitespace-only text counts as empty, and null is rejected rather than thrown on.
     */
    public static boolean isStringValid(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * Throws on null, unlike isStringValid; the whole string must match, with a dot and at least
     * two letters after the last dot.
     */
    public static boolean isEmailValid(String email) {
        return email.matches(REGEX_EMAIL);
    }

    public static boolean isDesiredPasswdValid(String passwd) {
        return passwd.matches(REGEX_PASSWORD);
    }

    public static boolean isNameValid(String name) {
        return name.matches(REGEX_NAME);
    }

    public static boolean isMobileNumValid(String mobileNum) {
        return mobileNum.matches(REGEX_MOBILE);
    }

    /**
     * The birthday must lie between 100 and 10 years ago, as the date picker allows
     */
    public static boolean isBdayValid(Calendar bday) {
        if (bday == null) return false;
        Calendar min = Calendar.getInstance();
        min.add(Calendar.YEAR, -100);
        // Only the lower bound is floored to midnight, so any hour of the day exactly 100 years
        // ago passes; the upper bound keeps the current time.
        min.set(Calendar.HOUR_OF_DAY, 0);
        min.set(Calendar.MINUTE, 0);
        min.set(Calendar.SECOND, 0);
        min.set(Calendar.MILLISECOND, 0);
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, -10);
        return !bday.before(min) && !bday.after(max);
    }

    public static boolean isCountryValid(String country) {
        return isStringValid(country);
    }

    public static boolean isCityValid(String city, List<String> validCities) {
        // Exact, case-sensitive match against the list.
        return validCities.contains(city);
    }
}
