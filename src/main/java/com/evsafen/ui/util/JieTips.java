/*
 * Builds long-showing Snackbars on the current screen with a coloured background, primaryDark
 * unless given. The action variant adds a white action that runs the callback when tapped.
 */
package com.evsafen.ui.util;

import android.view.View;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages at the bottom of the screen in front, in a colour, optionally with an action.
 */
public class JieTips
{

    public static void show(String message)
    {
        show(message, JieColor.primaryDark);
    }

    public static void show(String message, int color)
    {
        make(message, color).show();
    }

    public static void show(String message, String actionLabel, int color, final JieCallback callback)
    {
        Snackbar snackbar = make(message, color);
        snackbar.setActionTextColor(JieColor.white);
        snackbar.setAction(actionLabel, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The callback is called without a null check, so callers of this overload must
                // pass one.
                callback.onComplete();
            }
        });
        snackbar.show();
    }

    private static Snackbar make(String message, int color)
    {
        // Anchored on android.R.id.content, the root of the screen's content, so it works over any
        // layout, but needs currentActivity set.
        Snackbar snackbar = Snackbar.make(JieActivity.currentActivity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(color);
        return snackbar;
    }

}
