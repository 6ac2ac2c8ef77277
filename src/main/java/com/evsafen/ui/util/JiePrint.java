package com.evsafen.ui.util;

import android.util.Log;

/**
 * The library's log: one line per call under the tag "Jie", with the stack trace for an exception.
 */
public class JiePrint
{

    public static void print(Object message)
    {
        if (message instanceof Throwable)
        {
            Log.w("Jie", ((Throwable) message).getLocalizedMessage(), (Throwable) message);
        }
        else
        {
            // A null message is logged as the text "null".
            Log.d("Jie", String.valueOf(message));
        }
    }

}
