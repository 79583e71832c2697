/*
 * Turns year-month-day text, with one- or two-digit month and day, into a Date.
 */
package com.example.lbq.guard.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Conver {

    public static Date ConverToDate(String strDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        return format.parse(strDate);
    }
}
