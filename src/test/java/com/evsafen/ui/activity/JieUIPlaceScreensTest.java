/*
 * Opens the nearby-services and hotel-site screens as another screen would: through openActivity,
 * with a stop's location passed along. It then checks the rows each list shows and the link that a
 * tap on a row starts. taichungStation builds the passed location from a bare stop, and open turns
 * the intent the opener started into a running activity. rows and clickRow read the RecyclerView's
 * title views and the next intent started.
 */
package com.evsafen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.StandInTest;
import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.vo.JieLocation;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * Navigation/nearby and hotel booking, opened as the app opens them.
 */
public class JieUIPlaceScreensTest extends StandInTest
{

    /**
     * getStopLocation turns a stop holding only a name and coordinates into the JieLocation that
     * both screens take.
     */
    private static JieLocation taichungStation()
    {
        JieUbikeStop stop = new JieUbikeStop();
        stop.name = "YouBike2.0_臺中車站";
        stop.lat = 24.137472;
        stop.lng = 120.686953;
        return JieUbikeStopDAO.getStopLocation(stop);
    }

    /**
     * Robolectric does not launch started activities itself, so the intent recorded on the
     * opener's shadow is used to build and set up the new screen.
     */
    private static <T extends JieActivity> T open(Class<T> activityClass, Object... passObjects)
    {
        JieActivity opener = JieActivity.currentActivity;
        opener.openActivity(activityClass, passObjects);
        return Robolectric.buildActivity(activityClass, shadowOf(opener).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, so a list longer than the
     * screen would come back cut short.
     */
    private static ArrayList<String> rows(JieActivity activity)
    {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++)
        {
            rows.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
        }
        return rows;
    }

    /**
     * What a tap on the row opens.
     */
    private static String clickRow(JieActivity activity, int position)
    {
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(position).performClick();
        // The link is the data URI of the intent the tap started.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void navigationAndNearbyForAStopGoThereByBike()
    {
        JieUINearbyActivity activity = open(JieUINearbyActivity.class, taichungStation());

        assertEquals("導航/街景與周邊服務", activity.getTitle().toString());
        assertEquals("[導航, 街景, 附近美食, 附近住宿]", rows(activity).toString());
        // The coordinates go into each link unrounded, in the same six-decimal form as the stop.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=24.137472,120.686953&travelmode=bicycling", clickRow(activity, 0));
        assertEquals("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=24.137472,120.686953", clickRow(activity, 1));
        // The nearby-food row opens a geo: URI at the same point with an encoded query, aimed at a
        // map app rather than a web page.
        assertEquals("geo:24.137472,120.686953?q=%E9%A4%90%E5%BB%B3", clickRow(activity, 2));
    }

    @Test
    public void hotelSitesSearchAroundThePlace()
    {
        JieUIHotelSiteActivity activity = open(JieUIHotelSiteActivity.class, taichungStation());

        assertEquals("[Booking.com, Agoda, HotelsCombined, Klook]", rows(activity).toString());
        // The hotel site link searches by the passed latitude and longitude as separate
        // parameters.
        assertEquals("https://www.booking.com/searchresults.html?latitude=24.137472&longitude=120.686953", clickRow(activity, 0));
    }

}
