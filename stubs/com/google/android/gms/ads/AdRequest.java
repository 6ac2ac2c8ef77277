/*
 * Stand-in for the Google Mobile Ads SDK (not served by Maven Central): only the members the
 * app's JieAdMobLoader calls. No ad network is reached; every request is answered "no fill" on
 * the main thread, so the app falls back to its Vpon ads.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest
{

    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * The stand-in's own: answers the request, where no ad is ever filled.
     */
    public void answer(final AdListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }

    public static class Builder
    {

        public AdRequest build()
        {
            return new AdRequest();
        }

    }

}
