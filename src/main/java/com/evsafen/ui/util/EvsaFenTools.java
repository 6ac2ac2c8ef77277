/*
 * Static helpers for pixel sizes, the device maker, opening web addresses and checking for a
 * network, reading either the system or the current screen.
 */
package com.evsafen.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.evsafen.ui.activity.JieActivity;

/**
 * Device helpers of the apps.
 */
public class EvsaFenTools
{

    public static int dpToPx(int dp)
    {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5, rounded to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isHWDevice()
    {
        return Build.MANUFACTURER.equalsIgnoreCase("HUAWEI");
    }

    public static void openURL(String url)
    {
        // Started from whatever screen is current, so JieActivity.currentActivity must be set.
        JieActivity.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Ads are asked for only while the device is online.
     */
    public static boolean checkEnableAd()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) JieActivity.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, read here as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

}
