/*
 * Sets view widths from dp values.
 */
package com.evsafen.ui.util;

import android.view.View;
import android.view.ViewGroup;

public class JieLayoutTools
{

    /**
     * Sets the view's width in dp.
     */
    public static void updateWith(View view, int widthDp)
    {
        // The view must already have layout params, else this is null.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = EvsaFenTools.dpToPx(widthDp);
        view.setLayoutParams(params);
    }

}
