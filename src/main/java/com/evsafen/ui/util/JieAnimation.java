/*
 * Fades a view from its current alpha to the given alpha over 300 ms.
 */
package com.evsafen.ui.util;

import android.view.View;

/**
 * Short view animations.
 */
public class JieAnimation
{

    public static void alphaTo(View view, float alpha)
    {
        view.animate().alpha(alpha).setDuration(300).start();
    }

}
