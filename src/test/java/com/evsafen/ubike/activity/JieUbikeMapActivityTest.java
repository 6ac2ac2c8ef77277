/*
 * Drives the bike-share map screen under Robolectric. Each test sets Taichung as both default and
 * current city, opens the map through the current activity's openActivity, and builds the captured
 * intent into an activity. It then takes the GoogleMap from the map fragment and reads the markers
 * as "name snippet" strings. The tests cover markers around the user, a re-search at the panned
 * map centre, taps on markers and info windows, and a failed feed that empties the map and offers
 * a retry. The map field is shared state filled by open's async callback, so markers() and camera
 * reads only work after open has returned.
 */
package com.evsafen.ubike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.StandInTest;
import com.evsafen.standin.StandInServer;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public class JieUbikeMapActivityTest extends StandInTest
{

    /**
     * Set by the getMapAsync callback in open. It is null until the fragment delivers the map, so
     * reading markers or the camera before open throws NullPointerException.
     */
    private GoogleMap map;

    @Before
    public void taichungWithTheDeviceAtCityHall()
    {
        JieUbikeCityDAO.defaultCity = JieUbikeCityDAO.TAICHUNG;
        JieUbikeCityDAO.currentCity = JieUbikeCityDAO.TAICHUNG;
        // Called after both city fields are set, because it takes the starting location from the
        // default city's centre. The device location set next then overrides that centre.
        JieUbikeCityDAO.setDefaultLocation();
        setDeviceLocation(24.16178, 120.646981);
    }

    /**
     * Opens the map as the main menu (no place) or the stop detail (its stop's place) does, and
     * waits for the markers.
     */
    private ActivityController<JieUbikeMapActivity> open(Object... passObjects) throws InterruptedException
    {
        // Whichever activity is current opens the map, so the intent matches the one the app would
        // send. Robolectric records the intent instead of launching it, so the next line fetches
        // it and builds the activity itself.
        JieActivity opener = JieActivity.currentActivity;
        opener.openActivity(JieUbikeMapActivity.class, passObjects);
        ActivityController<JieUbikeMapActivity> controller = Robolectric.buildActivity(JieUbikeMapActivity.class, shadowOf(opener).getNextStartedActivity()).setup();
        ((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(googleMap -> map = googleMap);
        // Waits for markers, not just the map, because they are added only after the stop list
        // loads.
        waitFor(() -> map != null && !map.getMarkers().isEmpty());
        return controller;
    }

    /**
     * Pumps the main looper every 10 ms until the condition holds or 10 seconds pass, then asserts
     * it. A timeout therefore fails the test instead of hanging.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            // Idling runs the UI work posted so far; the sleep gives background loads time to post
            // their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ArrayList<String> markers()
    {
        ArrayList<String> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers())
        {
            // Removes the system prefix from titles so expectations read as "name snippet". A
            // marker without a snippet gets the literal "null" from string concatenation, as the
            // search-position marker does.
            markers.add(marker.getTitle().replace("YouBike2.0_", "") + " " + marker.getSnippet());
        }
        return markers;
    }

    /**
     * Depth-first search for the first TextView whose trimmed text equals the given text exactly.
     * It also searches hidden views and returns null when nothing matches, so a click on a missing
     * label throws NullPointerException.
     */
    private static TextView findText(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text))
        {
            return (TextView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private void useServer(String stationsFile) throws Exception
    {
        // Stops the running server, then starts one built from the given stations file, and writes
        // its base URL to the local.server system property.
        server.stop();
        server = new StandInServer(0, stationsFile, "documents.json");
        System.setProperty("local.server", server.getBaseURL());
    }

    @Test
    public void fromTheMainMenuStopsAroundTheUserGetMarkersWithTheirCounts() throws Exception
    {
        // the device at Fengjia night market, away from the city's default place
        setDeviceLocation(24.1791, 120.6466);
        open();

        // Two stops and then the search-position marker, which comes last. Its position is the
        // device location, as the next line checks.
        assertEquals("[逢甲大學 可借：14 ( 電輔車：1 ) / 可停：6, 臺中市政府 可借：7 / 可停：13, 目前搜尋位置 null]", markers().toString());
        assertEquals(24.1791, map.getMarkers().get(2).getPosition().latitude, 0.0001);
        // The camera starts at zoom 20. After one second of looper time it has settled at zoom 16,
        // centred on the device.
        assertEquals(20, map.getCameraPosition().zoom, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals(24.1791, map.getCameraPosition().target.latitude, 0.0001);
        assertEquals(120.6466, map.getCameraPosition().target.longitude, 0.0001);
    }

    @Test
    public void searchHereRecentresOnTheMapCentreAndRebuildsTheMarkers() throws Exception
    {
        JieUbikeStop station = new JieUbikeStop();
        station.name = "YouBike2.0_臺中車站";
        station.lat = 24.137472;
        station.lng = 120.686953;
        // Passes the stop's location as the place, as the stop detail screen does, so the markers
        // list the stops around the station.
        JieUbikeMapActivity activity = open(JieUbikeStopDAO.getStopLocation(station)).get();
        assertEquals("[臺中車站 可借：12 ( 電輔車：3 ) / 可停：8, 臺中公園 可借：5 / 可停：15, 勤美綠園道 可借：0 / 可停：20, 目前搜尋位置 null]", markers().toString());

        // the user pans to Tunghai University and searches there
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.181211, 120.603482), 16));
        // Taps the footer's search-here label. The following second of looper time lets the
        // rebuilt markers arrive.
        findText(activity.footerLayout, "搜尋附近站點").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[東海大學 可借：4 / 可停：11, 目前搜尋位置 null]", markers().toString());
        // Index 1 is the search-position marker, which now sits at the panned centre instead of
        // the station.
        assertEquals(24.181211, map.getMarkers().get(1).getPosition().latitude, 0.000001);
        assertEquals(16, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void aStopMarkersTipOpensItsDetailAndTheSearchMarkersWindowNavigation() throws Exception
    {
        JieUbikeMapActivity activity = open().get();

        // Tapping the first marker shows a snackbar. Its action starts the detail screen for that
        // stop.
        map.tapMarker(map.getMarkers().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(JieUbikeStopDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Builds the detail screen from the captured intent and checks by its title that the
        // intent carries the tapped stop.
        assertEquals("YouBike2.0_臺中市政府", Robolectric.buildActivity(JieUbikeStopDetailActivity.class, detail).setup().get().getTitle().toString());

        // Index 4, the last of the five markers here; its info window starts the nearby screen.
        map.tapInfoWindow(map.getMarkers().get(4));
        assertEquals(JieUINearbyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadClearsTheMarkersAndOffersRetry() throws Exception
    {
        ActivityController<JieUbikeMapActivity> controller = open();
        JieUbikeMapActivity activity = controller.get();

        // the feed turns unusable: the timed update fails, and so does the reload on return
        useServer("/com/evsafen/ubike/data/unusable-stations.json");
        // After 61 seconds of looper time the timed refresh has run and failed against the
        // unusable feed, so the footer offers a retry in 120 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> findText(activity.footerLayout, "120 秒後重試") != null);
        // Stopping and restarting makes the screen reload on return. That load fails too, which
        // leaves the manual retry label and clears every marker.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> findText(activity.footerLayout, "按此重試") != null);
        assertTrue(map.getMarkers().isEmpty());

        useServer("stations.json");
        // With the usable feed restored, tapping the retry label brings back all five markers.
        findText(activity.footerLayout, "按此重試").performClick();
        waitFor(() -> map.getMarkers().size() == 5);
    }

}
