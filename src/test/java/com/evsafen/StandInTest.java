/*
 * Base for the Robolectric screen tests. Before each test it creates a StandInServer with
 * stations.json and documents.json, publishes its base URL as the local.server system property and
 * launches JieActivity. After each test it stops the server and clears the property. Subclasses
 * collect an asynchronous request's result in an Answer and wait for it with await, and they can
 * plant a last known GPS fix for the app to find.
 */
package com.evsafen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.evsafen.standin.StandInServer;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test runs with the stand-in server up, local.server pointing at it, and a screen in front.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest
{

    protected StandInServer server;

    @Before
    public void startServerAndScreen() throws Exception
    {
        server = new StandInServer(0, "stations.json", "documents.json");
        // Set before the activity is built, so the property is already in place while the activity
        // starts.
        System.setProperty("local.server", server.getBaseURL());
        Robolectric.buildActivity(JieActivity.class).setup();
    }

    @After
    public void stopServer()
    {
        server.stop();
        // System properties are JVM-wide, so clearing it keeps a later test from seeing the URL of
        // a server that has been stopped.
        System.clearProperty("local.server");
    }

    /**
     * What a request answered.
     */
    public static class Answer extends JieResponse
    {
        public Object data;
        public String error;
        public boolean done;

        /**
         * Either callback ends the wait in await; a success leaves error null, and a failure
         * leaves data null.
         */
        @Override
        public void onSuccess(Object data, JiePassObject passObject)
        {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(String error, JiePassObject passObject)
        {
            this.error = error;
            done = true;
        }
    }

    /**
     * Runs the UI thread until the answer is in (10 s at most).
     */
    protected static Answer await(Answer answer) throws InterruptedException
    {
        // Each pass runs the tasks queued on the main looper, where posted callbacks arrive, then
        // sleeps 10 ms so background work can move on, which gives roughly a thousand passes
        // before the 10000 ms limit.
        long end = System.currentTimeMillis() + 10000;
        while (!answer.done && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout fails the test here instead of handing back an empty Answer.
        assertTrue("no answer", answer.done);
        return answer;
    }

    /**
     * The location the device reports, as its GPS last knew it.
     */
    protected static void setDeviceLocation(double lat, double lng)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider gets this fix; a lookup through any other provider finds nothing
        // set here.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

}
