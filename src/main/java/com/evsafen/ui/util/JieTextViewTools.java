/*
 * Makes a TextView bold while keeping its current typeface family.
 */
package com.evsafen.ui.util;

import android.graphics.Typeface;
import android.widget.TextView;

public class JieTextViewTools
{

    public static void setBlod(TextView textView)
    {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

}
