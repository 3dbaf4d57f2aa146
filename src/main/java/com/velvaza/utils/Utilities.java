/*
 * Turns server date text into display date, time or date-time strings, and tells whether text is
 * an IPv4 or IPv6 address. The three convert methods all go through convert, which parses with
 * getDate and then formats with a new SimpleDateFormat in the default locale.
 */
package com.velvaza.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Server dates ("Date" of a notification, a log's original time) come as MyConstants.DATEFORMAT1.
 * The convert methods return null when the text is null or does not parse.
 */
public class Utilities {
    static final Pattern IPV4_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])$");
    /**
     * Only hex digits and colons, 2 to 39 of them, with at least one colon: "::1" matches, "12"
     * does not.
     */
    private static final Pattern IPV6_PATTERN = Pattern.compile(
            "^(?=.*:)[0-9A-Fa-f:]{2,39}$");

    /**
     * A new formatter on each call means no SimpleDateFormat is shared between threads.
     * Unparseable text throws ParseException here rather than returning null.
     */
    public static Date getDate(String date) throws ParseException {
        return new SimpleDateFormat(MyConstants.DATEFORMAT1, Locale.getDefault()).parse(date);
    }

    public static String convertDate(String date) {
        return convert(date, MyConstants.DATEFORMAT4);
    }

    public static String convertTime(String date) {
        return convert(date, MyConstants.DATEFORMAT5);
    }

    public static String convertDateTime(String date) {
        return convert(date, MyConstants.DATEFORMAT2);
    }

    public static boolean isIpAddress(String ip) {
        return ip != null && (IPV4_PATTERN.matcher(ip).matches() || IPV6_PATTERN.matcher(ip).matches());
    }

    private static String convert(String date, String toFormat) {
        if (date == null) {
            return null;
        }
        try {
            // A parse failure is printed and becomes null, so callers get null both for missing
            // text and for bad text.
            return new SimpleDateFormat(toFormat, Locale.getDefault()).format(getDate(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
