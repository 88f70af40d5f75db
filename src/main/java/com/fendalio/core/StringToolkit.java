/*
 * Formats day indexes and compact hour strings for display, and escapes ampersands in text.
 */
package com.fendalio.core;

import android.content.Context;

import com.fendalio.R;

public class StringToolkit {

    /**
     * Maps indexes 0 to 6 onto the week_days string array in order. Any other index returns an
     * empty string.
     */
    public static String getDayName(Context context, int iDay) {
        String dayName = "";

        String[] days = context.getResources().getStringArray(R.array.week_days);

        switch(iDay) {
            case 0:
                dayName = days[0];
                break;
            case 1:
                dayName = days[1];
                break;
            case 2:
                dayName = days[2];
                break;
            case 3:
                dayName = days[3];
                break;
            case 4:
                dayName = days[4];
                break;
            case 5:
                dayName = days[5];
                break;
            case 6:
                dayName = days[6];
                break;
        }

        return dayName;
    }

    /**
     * Inserts a colon before the last two digits, so "930" gives "9:30" and "1430" gives "14:30".
     * Input of any other length gives an empty string.
     */
    public static String setHourFormat(String shortHour) {
        String finalHour = "";

        switch(shortHour.length()) {
            case 3:
                finalHour += shortHour.charAt(0) + ":" + shortHour.substring(1);
                break;
            case 4:
                finalHour += shortHour.substring(0, 2) + ":" + shortHour.substring(2);
                break;
        }

        return finalHour;
    }

    /**
     * Replaces every '&' with %26 and leaves all other characters as they are.
     */
    public static String textEncode(String text) {
        text = text.replaceAll("&", "%26");
        return text;
    }
}
