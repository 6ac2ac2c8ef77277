package com.evsafen.ui.util;

public class JieObjectTools
{

    /**
     * True when text reads as a number, e.g. "24.1477" or "-3".
     */
    public static boolean isNumeric(String text)
    {
        // Null and any unparseable text end in the catch and give false.
        try
        {
            Double.parseDouble(text);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

}
