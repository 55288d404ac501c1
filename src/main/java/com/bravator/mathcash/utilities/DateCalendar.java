/*
 * Formats dates as text with SimpleDateFormat, building a fresh formatter on every call so no
 * formatter instance is shared between threads; all three methods use the default locale and the
 * default time zone.
 */
package com.bravator.mathcash.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateCalendar {

    /**
     * Despite its name, milliSeconds is parsed as formatted text in currentFormat, not as a
     * number; an unparseable string prints the stack trace and returns the empty string instead of
     * throwing.
     */
    public static String getDate(String milliSeconds, String currentFormat, String expectedFormat)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(currentFormat);
        SimpleDateFormat output = new SimpleDateFormat(expectedFormat);
        String response = "";

        try {

            Date thisDate = sdf.parse(milliSeconds);
            response = output.format(thisDate);

        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        return response;
    }

    public static String getCurrentDate(String dateFormat)
    {
        Date today = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        return simpleDateFormat.format(today);
    }

    public static String convertMillisToDateFormat(long millis, String dateFormat){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return simpleDateFormat.format(calendar.getTime());
    }
}
