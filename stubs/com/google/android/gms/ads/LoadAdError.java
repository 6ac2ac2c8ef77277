/*
 * Stand-in for the Google Mobile Ads SDK (not served by Maven Central): only the members the
 * app's JieAdMobLoader calls. No ad network is reached; every request is answered "no fill" on
 * the main thread, so the app falls back to its Vpon ads.
 */
package com.google.android.gms.ads;

public class LoadAdError
{

    private final int code;
    private final String message;

    public LoadAdError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public String getMessage()
    {
        // Prefixes the code, unlike the SDK, whose message holds the text alone.
        return code + " " + message;
    }

}
