/*
 * Colour values filled in when the class is first used, each resolved through
 * JieActivity.currentActivity, so a screen must be set before any field is read; later theme or
 * configuration changes do not update them.
 */
package com.evsafen.ui.util;

import androidx.core.content.ContextCompat;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;

/**
 * The app's colours (res/values/colors.xml) as colour values, read once through the first screen.
 */
public class JieColor
{

    /**
     * Initialised in the order written, all at the first touch of any field.
     */
    public static int primary = getColor(R.color.colorPrimary);
    public static int primaryDark = getColor(R.color.colorPrimaryDark);
    public static int accent = getColor(R.color.colorAccent);
    public static int white = getColor(R.color.white);
    public static int gray = getColor(R.color.gray);
    public static int grayDark = getColor(R.color.grayDark);
    public static int red = getColor(R.color.red);
    public static int orange = getColor(R.color.orange);
    public static int orangeDark = getColor(R.color.orangeDark);
    public static int yellowDark = getColor(R.color.yellowDark);
    public static int green = getColor(R.color.green);
    public static int lightGreen = getColor(R.color.lightGreen);
    public static int cyan = getColor(R.color.cyan);
    public static int blue = getColor(R.color.blue);
    public static int purple = getColor(R.color.purple);

    private static int getColor(int id)
    {
        // ContextCompat resolves the id to an ARGB int for the given context.
        return ContextCompat.getColor(JieActivity.currentActivity, id);
    }

}
