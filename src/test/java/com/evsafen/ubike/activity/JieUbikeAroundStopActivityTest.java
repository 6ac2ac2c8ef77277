/*
 * Opens the stops-around screen for one stop built by hand, then checks its header title, the text
 * of every row against the server's stations, and the screens that two menu items start.
 */
package com.evsafen.ubike.activity;

import static org.junit.Assert.assertEquals;

import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.vo.JieUbikeStop;

import org.junit.Test;

public class JieUbikeAroundStopActivityTest extends UbikeScreenTest
{

    @Test
    public void listsStopsAroundThePlaceWithItsHeaderAndMenu() throws Exception
    {
        JieUbikeStop park = new JieUbikeStop();
        park.name = "YouBike2.0_臺中公園";
        park.lat = 24.144671;
        park.lng = 120.683938;
        // Only name and coordinates are set; getStopLocation's result is what open hands to the
        // screen.
        JieUbikeAroundStopActivity activity = open(JieUbikeAroundStopActivity.class, JieUbikeStopDAO.getStopLocation(park));

        assertEquals("YouBike2.0_臺中公園", ((android.widget.TextView) activity.findViewById(com.evsafen.ui.R.id.headerContentViewPager)
                .findViewById(com.evsafen.ui.R.id.titleTextView)).getText().toString());
        // Fields in each row are joined by "|"; the chosen stop comes first, and the rest follow
        // by increasing distance, 854 m, then 2.2 and 2.3 km, each row giving its distance from
        // that stop.
        assertEquals("[2.0|可借：5|可停：15|YouBike2.0_臺中公園|出發站點, "
                + "2.0E|可借：12|可停：8|YouBike2.0_臺中車站|距離YouBike2.0_臺中公園\n854公尺，步行約10分鐘, "
                + "2.0|可借：0|可停：20|YouBike2.0_勤美綠園道|距離YouBike2.0_臺中公園\n2.2公里，步行約26分鐘, "
                + "2.0E|可借：9|可停：0|YouBike2.0_國立自然科學博物館|距離YouBike2.0_臺中公園\n2.3公里，步行約27分鐘]", rows(activity).toString());

        // screen() reduces a started intent to its activity's simple class name.
        assertEquals("JieUbikeMapActivity", screen(clickMenu(activity, "站點地圖")));
        assertEquals("JieUINearbyActivity", screen(clickMenu(activity, "導航/街景與周邊服務")));
    }

}
