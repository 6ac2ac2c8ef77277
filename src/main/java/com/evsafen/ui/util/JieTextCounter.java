/*
 * Counts on the main thread with one Runnable that shows prefix + current + suffix and posts
 * itself again after stepTime until it reaches value.
 */
package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Counts a number up from 0 in a TextView, one step every stepTime milliseconds.
 */
public class JieTextCounter
{

    public void count(final TextView textView, final int value, final String prefix, final String suffix, final int stepTime)
    {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            // Held by this Runnable, so each count() call has its own counter; value 3 shows 0, 1,
            // 2, 3 and stops.
            private int current = 0;

            @Override
            public void run()
            {
                textView.setText(prefix + current + suffix);
                // With value 0 or less only the first text is shown.
                if (current < value)
                {
                    current++;
                    handler.postDelayed(this, stepTime);
                }
            }
        });
    }

}
