package com.evsafen.ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates to and from text in a given pattern, e.g. "yyyy/MM/dd HH:mm:ss".
 */
public class JieDateTools
{

    public static String getStringFromDate(Date date, String pattern)
    {
        // Locale.US keeps digits and month names the same on every device. A new formatter is made
        // each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Null when text does not match the pattern.
     */
    public static Date getDateFromString(String text, String pattern)
    {
        try
        {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        }
        catch (Exception e)
        {
            JiePrint.print(e);
            return null;
        }
    }

    public static Date addMinute(Date date, int minutes)
    {
        // 60000L makes the product a long. For example, 2 minutes adds 120000 ms.
        return new Date(date.getTime() + minutes * 60000L);
    }

    public static String getTodayString(String pattern)
    {
        return getStringFromDate(new Date(), pattern);
    }

}
