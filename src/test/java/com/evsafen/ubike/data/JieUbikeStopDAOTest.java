/*
 * Checks how JieUbikeStopDAO loads, narrows and searches bike stops, using station files served by
 * the server that StandInTest starts. Each test first sets static state that the DAO reads during
 * the call, such as JieUbikeCityDAO.currentCity and JieLocationTools.userLocation. It then blocks
 * on an Answer with await and reads its data or error. updateStopList fetches a city's stops and
 * caches them, and getStopList reads stops and can be answered from that cache. getNearStopList
 * and getQueryStopList then filter a list that is already loaded.
 */
package com.evsafen.ubike.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.evsafen.StandInTest;
import com.evsafen.ubike.R;
import com.evsafen.standin.StandInServer;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

import org.junit.Test;

import java.util.ArrayList;

public class JieUbikeStopDAOTest extends StandInTest
{

    /**
     * Keeps only the station part of each name by dropping the "YouBike2.0_" prefix, in list
     * order, so a whole list can be compared as one string.
     */
    private static ArrayList<String> names(ArrayList<JieUbikeStop> stopList)
    {
        ArrayList<String> names = new ArrayList<>();
        for (JieUbikeStop stop : stopList)
        {
            names.add(stop.name.replace("YouBike2.0_", ""));
        }
        return names;
    }

    /**
     * Sets the city before the call because getStopList reads the static current city, then blocks
     * until the DAO answers.
     */
    private ArrayList<JieUbikeStop> getStopList(String city) throws Exception
    {
        JieUbikeCityDAO.currentCity = city;
        Answer answer = new Answer();
        JieUbikeStopDAO.getStopList(answer);
        return (ArrayList<JieUbikeStop>) await(answer).data;
    }

    @Test
    public void stopListOfA20CityIsParsedPickedByAreaCodeAndCached() throws Exception
    {
        // The user is placed exactly at the first stop's coordinates, which is why that stop's
        // distance below comes out as 0.0.
        JieLocationTools.userLocation = new JieLocation(24.137472, 120.686953);
        JieUbikeCityDAO.currentCity = JieUbikeCityDAO.TAICHUNG;
        Answer answer = new Answer();
        // Unlike getStopList, this fetches from the server. Stops of other cities in the same
        // response are cached as well, and the Taipei read at the end relies on that.
        JieUbikeStopDAO.updateStopList(answer);
        ArrayList<JieUbikeStop> stopList = (ArrayList<JieUbikeStop>) await(answer).data;

        // the station without coordinates is left out, the Taipei one is in another city
        assertEquals("[臺中車站, 臺中公園, 勤美綠園道, 國立自然科學博物館, 臺中市政府, 逢甲大學, 東海大學]", names(stopList).toString());
        // The first record shows how fields map: counts stay integers, city is the lower-case key,
        // and updateTime must match year/month/day then time.
        JieUbikeStop stop = stopList.get(0);
        assertEquals("500601001", stop.id);
        assertEquals("YouBike2.0", stop.type);
        assertEquals("taichung", stop.city);
        assertEquals("臺灣大道一段1號", stop.address);
        assertEquals(12, stop.availableSpaces);
        assertEquals(3, stop.availableESpaces);
        assertEquals(20, stop.parkingSpaces);
        assertEquals(0.0, stop.distance, 0.001);
        assertTrue(stop.updateTime.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // 12 of 20 bikes, some electric
        assertEquals(R.drawable.ubike_marker_e7, stop.getMarkerDrawableResourseId());
        // no e-bike detail in the record
        assertEquals(0, stopList.get(4).availableESpaces);

        // another city comes from the cache: the server is down
        server.stop();
        // With the server stopped, this answer can only come from what updateStopList stored, so
        // stops of another city must have been kept under their own city.
        assertEquals("[捷運市政府站(3號出口)]", names(getStopList(JieUbikeCityDAO.TAIPEI)).toString());
    }

    @Test
    public void stopListOfAnOldSystemCity() throws Exception
    {
        // A city of the older system gives stops of type "YouBike" rather than the 2.0 type, and
        // it has its own parking counts.
        ArrayList<JieUbikeStop> stopList = getStopList(JieUbikeCityDAO.MIAOLI_OLD);
        assertEquals("[苗栗火車站, 苗栗縣政府, 竹南火車站, 頭份轉運站]", names(stopList).toString());
        assertEquals("YouBike", stopList.get(0).type);
        assertEquals(16, stopList.get(0).parkingSpaces);
    }

    @Test
    public void noUsableRecordsOrNoServerIsAFailure() throws Exception
    {
        server.stop();
        // The new server's station file has no usable records, so the parse yields nothing and the
        // DAO must report failure rather than an empty list.
        server = new StandInServer(0, "/com/evsafen/ubike/data/unusable-stations.json", "documents.json");
        // The replacement server has its own address, so local.server is set again before the DAO
        // is called.
        System.setProperty("local.server", server.getBaseURL());
        JieUbikeCityDAO.currentCity = JieUbikeCityDAO.TAICHUNG;
        Answer answer = new Answer();
        JieUbikeStopDAO.updateStopList(answer);
        assertEquals("站點資料存取失敗", await(answer).error);

        // With no server at all, getStopList gives the same message, so a caller cannot tell an
        // empty feed from a network failure by its text.
        server.stop();
        answer = new Answer();
        JieUbikeStopDAO.getStopList(answer);
        assertEquals("站點資料存取失敗", await(answer).error);
    }

    @Test
    public void nearStopsAroundTheDeviceNearestFirst() throws Exception
    {
        // Robolectric's shadow LocationManager is given a fresh GPS fix near the first stop, and
        // updateCurrentLocation reads it as the device position.
        LocationManager locationManager = (LocationManager) JieActivity.currentActivity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(24.1375);
        location.setLongitude(120.6870);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // A one-element array lets the anonymous callback record that it ran, since a local it
        // captures must be effectively final.
        final boolean[] located = {false};
        JieUbikeCityDAO.updateCurrentLocation(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject)
            {
                located[0] = true;
            }
        });
        ArrayList<JieUbikeStop> stopList = getStopList(JieUbikeCityDAO.TAICHUNG);
        // The location callback must have run by the time getStopList has returned; the test fails
        // if it is still pending.
        assertTrue(located[0]);

        // within 3 km
        assertEquals("[臺中車站, 臺中公園, 勤美綠園道]", names(JieUbikeStopDAO.getNearStopList(JieLocationTools.userLocation, stopList)).toString());

        // none within 3 km of Sun Moon Lake: the stops around the nearest one, each once
        ArrayList<JieUbikeStop> nearStopList = JieUbikeStopDAO.getNearStopList(new JieLocation(23.8667, 120.915), stopList);
        assertEquals("[臺中車站, 臺中公園, 勤美綠園道, 國立自然科學博物館, 臺中市政府, 逢甲大學, 東海大學]", names(nearStopList).toString());
        assertEquals(38.0, nearStopList.get(0).distance, 0.1);
    }

    @Test
    public void queryMatchesNameOrAddressWritten台Or臺() throws Exception
    {
        JieLocationTools.userLocation = new JieLocation(24.137472, 120.686953);
        ArrayList<JieUbikeStop> stopList = getStopList(JieUbikeCityDAO.TAICHUNG);
        // Searching treats 台 and 臺 as the same character and looks at both name and address. 臺中市政府
        // matches on its name, while 東海大學 matches only through an address on 台灣大道.
        assertEquals("[臺中車站, 臺中公園, 臺中市政府]", names(JieUbikeStopDAO.getQueryStopList("台中", stopList)).toString());
        assertEquals("[臺中車站, 臺中市政府, 東海大學]", names(JieUbikeStopDAO.getQueryStopList("台灣大道", stopList)).toString());
    }

}
