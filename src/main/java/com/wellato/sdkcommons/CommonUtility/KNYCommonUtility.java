package com.wellato.sdkcommons.CommonUtility;

import java.util.List;

public class KNYCommonUtility {

    /**
     * Checks whether object is valid string or not
     *
     * @param object
     * @return True if given object is a String that is not empty or whitespace only, false otherwise
     */
    public static boolean isValidString(Object object) {

        // Non-String objects, null included, are rejected first.
        if (!(object instanceof String)) {
            return false;
        }

        if (object.toString().isEmpty()) {
            return false;
        }

        // Strips all whitespace, so "  \t" has length 0 and is rejected.
        int length = object.toString().replaceAll("\\s", "").length();

        if (length < 1) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether string is null or empty
     *
     * @param string
     * @return True if given string is null or empty, false otherwise
     */
    public static boolean isNullOrEmptyString(String string) {
        // Whitespace-only strings count as empty, the same as in isValidString.
        return string == null || string.trim().length() == 0;
    }

    /**
     * Checks whether List is null or empty
     *
     * @param list
     * @return True if given List is null or empty, false otherwise
     */
    public static boolean isNullOrEmptyList(List list) {
        // A raw List is accepted, so lists of any element type can be checked.
        return list == null || list.size() == 0;
    }
}
