package com.peltera.watchface.faceify.utils;

import java.text.DateFormatSymbols;

/**
 * One date (month 1 to 12, day of the month) written in each format that the settings' date
 * spinner offers, in the spinner's order. The stored dateFormat code is the position plus one, so
 * code 1 is "1/31", 2 (the default) "January 31", 3 "31 January" and 4 "31.1". With isAbrev the
 * month's name is the short one ("Jan").
 */
public class DateFormatter {

    private final String TAG = "DateFormatter";

    private int month;
    private int day;
    private boolean isAbrev;

    public DateFormatter(int month, int day, boolean isAbrev) {
        this.month = month;
        this.day = day;
        this.isAbrev = isAbrev;
    }

    public String[] getDateFormats() {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String monthName = (isAbrev ? symbols.getShortMonths() : symbols.getMonths())[month - 1];

        return new String[]{
                month + "/" + day,
                monthName + " " + day,
                day + " " + monthName,
                day + "." + month
        };
    }
}
