package com.calriren.dailygroc.utils;

public class CommonUtils {

    /**
     * Formats count with the singular format when it is 1, else with the plural one.
     */
    public static String getProper(int count, String singularFormat, String pluralFormat) {
        return String.format(count == 1 ? singularFormat : pluralFormat, count);
    }
}
