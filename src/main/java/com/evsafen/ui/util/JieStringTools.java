package com.evsafen.ui.util;

import android.text.Html;

import java.net.URLEncoder;

public class JieStringTools
{

    public static String encodeURL(String text)
    {
        try
        {
            // Form encoding turns a space into "+", so "a b&c" gives "a+b%26c".
            return URLEncoder.encode(text, "utf-8");
        }
        catch (Exception e)
        {
            // Null text ends up here and comes back as null.
            return text;
        }
    }

    /**
     * The plain text of an HTML fragment, entities decoded, without the line breaks around its
     * blocks.
     */
    public static String fromHtml(String html)
    {
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * From the first from (kept) up to the next to (dropped), or to the end when to does not
     * follow; empty when from is not in text.
     */
    public static String substringFromTo(String text, String from, String to)
    {
        int start = text.indexOf(from);
        if (start == -1)
        {
            return "";
        }
        // The search for to starts after from, so ("a[b]c", "[", "]") gives "[b".
        int end = text.indexOf(to, start + from.length());
        return end == -1 ? text.substring(start) : text.substring(start, end);
    }

}
