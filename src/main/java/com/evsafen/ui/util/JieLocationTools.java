package com.evsafen.ui.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device location (userLocation, Taipei until the device reports one) and distances in
 * kilometres.
 */
public class JieLocationTools
{

    /**
     * setUserLocation updates this same object in place. The default comes from the city table.
     */
    public static JieLocation userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("臺北市");

    private static LocationListener locationListener = null;

    /**
     * Answers "lastLocation" with the first location known (the last one the device kept, else the
     * first fix), then "changedLocation" with each new fix until stopUpdate; fails when no
     * location provider is on or location is not allowed.
     */
    public static void getLocation(final JieResponse response)
    {
        // Drops the listener of any earlier call, so only the latest response receives fixes.
        stopUpdate();
        final LocationManager locationManager = getLocationManager();
        // An array so the listener can change it. It decides between "lastLocation" and
        // "changedLocation".
        final boolean[] answered = {false};
        try
        {
            // The passive provider is always on; it alone brings no fix.
            List<String> providers = new ArrayList<>(locationManager.getProviders(true));
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            if (providers.isEmpty())
            {
                response.onFailure("無法取得定位，請開啟定位服務");
                return;
            }
            Location lastLocation = null;
            // Keeps the newest stored fix across the providers, by fix time.
            for (String provider : providers)
            {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime()))
                {
                    lastLocation = location;
                }
            }
            if (lastLocation != null)
            {
                setUserLocation(lastLocation);
                answered[0] = true;
                response.onSuccess("lastLocation");
            }
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location)
                {
                    setUserLocation(location);
                    // If no stored fix was found, the first live fix is answered as
                    // "lastLocation".
                    response.onSuccess(answered[0] ? "changedLocation" : "lastLocation");
                    answered[0] = true;
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras)
                {
                }

                @Override
                public void onProviderEnabled(String provider)
                {
                }

                @Override
                public void onProviderDisabled(String provider)
                {
                }
            };
            for (String provider : providers)
            {
                // Minimum time 0 and distance 0, so every fix is delivered. Callbacks run on the
                // main thread.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        }
        catch (SecurityException e)
        {
            JiePrint.print(e);
            // Thrown by the location calls when location permission is not granted.
            response.onFailure("無法取得定位，請允許定位權限");
        }
    }

    public static void stopUpdate()
    {
        if (locationListener != null)
        {
            getLocationManager().removeUpdates(locationListener);
            // Cleared so a second stopUpdate does nothing.
            locationListener = null;
        }
    }

    private static LocationManager getLocationManager()
    {
        return (LocationManager) JieActivity.currentActivity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Into the userLocation object that is already there, which screens keep and share.
     */
    private static void setUserLocation(Location location)
    {
        // Renamed, since the object may still carry the default city's name.
        userLocation.name = "目前位置";
        userLocation.lat = location.getLatitude();
        userLocation.lng = location.getLongitude();
    }

    public static double getDistanceBetween(double lat1, double lng1, double lat2, double lng2)
    {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        // distanceBetween gives metres. For example, 2400 m becomes 2.4 km.
        return results[0] / 1000.0;
    }

    /**
     * E.g. "350公尺" under 1 km, "2.4公里" from there.
     */
    public static String getDistanceString(double distance)
    {
        if (distance < 1)
        {
            // Values just under 1 can round up, for example 0.9996 gives 1000公尺.
            return Math.round(distance * 1000) + "公尺";
        }
        // One decimal place. Locale.US keeps the decimal separator a point.
        return String.format(Locale.US, "%.1f公里", distance);
    }

    /**
     * At a walking pace of 5 km/h, at least one minute.
     */
    public static String getWalkTimeString(double distance)
    {
        // Minutes are distance / 5 * 60, so 2.4 km is 28.8, rounded to 29. 0.03 km gives 0.36,
        // which rounds to 0 and is raised to 1.
        return "步行約" + Math.max(1, Math.round(distance / 5 * 60)) + "分鐘";
    }

    public static String getDistanceAndWalkTimeString(double distance)
    {
        return getDistanceString(distance) + "，" + getWalkTimeString(distance);
    }

}
