/*
 * Exercises the city helpers: labels that depend on the default city, the stored last query city,
 * register links, the default-location centre, and the device-location update with its callback.
 * The tests write the static defaultCity, currentCity and userLocation fields, which persist
 * across tests, so the label test puts defaultCity back to TAIWAN before it ends.
 */
package com.evsafen.ubike.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.evsafen.StandInTest;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

import org.junit.Test;

public class JieUbikeCityDAOTest extends StandInTest
{

    @Test
    public void labelsFollowTheDefaultCity()
    {
        JieUbikeCityDAO.defaultCity = JieUbikeCityDAO.TAIWAN;
        assertEquals("桃園YouBike1.0", JieUbikeCityDAO.getCityLabel(JieUbikeCityDAO.TAOYUAN_OLD));
        assertEquals("台中YouBike2.0", JieUbikeCityDAO.getCityLabel(JieUbikeCityDAO.TAICHUNG));

        JieUbikeCityDAO.defaultCity = JieUbikeCityDAO.TAIPEI;
        assertEquals("新北YouBike1.0", JieUbikeCityDAO.getCityLabel(JieUbikeCityDAO.TAIPEI_OLD));
        // With Taipei as the default, a city outside that area has an empty label.
        assertEquals("", JieUbikeCityDAO.getCityLabel(JieUbikeCityDAO.TAICHUNG));
        JieUbikeCityDAO.defaultCity = JieUbikeCityDAO.TAIWAN;
    }

    @Test
    public void lastQueryCityIsKept()
    {
        JieUbikeCityDAO.updateLastQueryCity(JieUbikeCityDAO.MIAOLI_OLD);
        JieUbikeCityDAO.updateLastQueryCity(JieUbikeCityDAO.TAICHUNG);
        assertEquals(JieUbikeCityDAO.TAICHUNG, JieUbikeCityDAO.getLastQueryCity());
        // Only the newest city is stored, as its key, in lastQueryCityV03.data.
        assertEquals("[taichung]", new JieLocalData("lastQueryCityV03.data").getDataList().toString());
    }

    @Test
    public void registerLinkOfEachCity()
    {
        assertEquals("https://www.youbike.com.tw/region/i/login/", JieUbikeCityDAO.getRegister(JieUbikeCityDAO.TAICHUNG).url);
        assertEquals("雙北YouBike", JieUbikeCityDAO.getRegister(JieUbikeCityDAO.TAIPEI_OLD).title);
    }

    @Test
    public void defaultLocationIsTheDefaultCitysCentre()
    {
        JieUbikeCityDAO.defaultCity = JieUbikeCityDAO.TAICHUNG;
        JieUbikeCityDAO.setDefaultLocation();
        assertEquals("臺中市", JieLocationTools.userLocation.name);
        assertEquals(24.16, JieLocationTools.userLocation.lat, 0.01);
        assertEquals(120.65, JieLocationTools.userLocation.lng, 0.01);

        JieLocation userLocation = JieLocationTools.userLocation;
        JieUbikeCityDAO.defaultCity = JieUbikeCityDAO.TAIWAN;
        JieUbikeCityDAO.setDefaultLocation();
        // Under TAIWAN the location is left alone: the very same object remains, not a copy.
        assertSame(userLocation, JieLocationTools.userLocation);
    }

    @Test
    public void currentLocationComesFromTheDeviceOrStaysWhenLocationIsOff()
    {
        LocationManager locationManager = (LocationManager) JieActivity.currentActivity.getSystemService(Context.LOCATION_SERVICE);
        // Starts from the city centre so that the device fix is seen to replace it.
        JieLocationTools.userLocation = new JieLocation("臺中市", 24.1618, 120.6469);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(24.1788);
        location.setLongitude(120.6465);
        location.setTime(System.currentTimeMillis());
        // A last known GPS fix lets the update answer at once, which gives the first callback.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // A one-element array because an anonymous class can only capture effectively final
        // locals, yet the count must change.
        final int[] calls = {0};
        JieCallback callback = new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject)
            {
                calls[0]++;
            }
        };
        JieUbikeCityDAO.updateCurrentLocation(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertEquals(24.1788, JieLocationTools.userLocation.lat, 0.0001);

        // the first new fix is taken and ends the updates
        location.setLatitude(24.1800);
        // A later fix still updates the location. The listener is removed afterwards, and the
        // callback is not called a second time.
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24.1800, JieLocationTools.userLocation.lat, 0.0001);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertEquals(1, calls[0]);

        // location off: still called back, the location stays
        shadowOf(locationManager).setLocationEnabled(false);
        JieUbikeCityDAO.updateCurrentLocation(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls[0]);
        assertEquals(24.1800, JieLocationTools.userLocation.lat, 0.0001);
    }

}
