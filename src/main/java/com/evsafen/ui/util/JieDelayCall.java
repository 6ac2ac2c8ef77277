package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.evsafen.ui.handler.JieCallback;

/**
 * Runs a callback on the UI thread after a number of seconds.
 */
public class JieDelayCall
{

    public static void delay(double seconds, final JieCallback callback)
    {
        // Posted to the main looper, so the callback runs on the UI thread whatever thread calls.
        // For example, 1.5 s is 1500 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // callback must not be null.
                callback.onComplete();
            }
        }, (long) (seconds * 1000));
    }

}
