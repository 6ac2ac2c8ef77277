/*
 * Checks the nearest-stops list: rows sorted by distance with counts and walking distance, and a
 * 60-second footer countdown that refetches when it runs out. It also checks the link to stop
 * search when the current city has no nearby stops, and the footer that switches the rental
 * system. The helpers come from UbikeScreenTest, which puts the device at Taichung station.
 */
package com.evsafen.ubike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.evsafen.ubike.data.JieUbikeCityDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class JieUbikeNearStopActivityTest extends UbikeScreenTest
{

    @Test
    public void listsNearestStopsFirstWithCountsAndRefreshesOnTheTimer() throws Exception
    {
        JieUbikeNearStopActivity activity = open(JieUbikeNearStopActivity.class);
        assertEquals("[2.0E|可借：12|可停：8|YouBike2.0_臺中車站|6公尺，步行約1分鐘, "
                + "2.0|可借：5|可停：15|YouBike2.0_臺中公園|853公尺，步行約10分鐘, "
                + "2.0|可借：0|可停：20|YouBike2.0_勤美綠園道|2.8公里，步行約34分鐘]", rows(activity).toString());
        // The footer shows the countdown and then the last update time as HH:mm:ss. The whole
        // screen text is the failure message, so a mismatch shows what was on screen.
        assertTrue(text(activity), text(activity).matches(".*\\|60 秒後更新\\|最後更新時間：\\d\\d:\\d\\d:\\d\\d"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 seconds the count is somewhere in the thirties.
        assertTrue(text(activity), text(activity).matches(".*\\|3\\d 秒後更新\\|.*"));
        // the tick fetches the stops again and starts the next count
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        // At 65 seconds in total the tick has fired, so the count has restarted at 60 or just
        // below, depending on how long the fetch took.
        waitFor(() -> text(activity).matches(".*\\|(5\\d|60) 秒後更新\\|最後更新時間：.*"));
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void anEmptyListOffersStopSearch() throws Exception
    {
        JieUbikeCityDAO.currentCity = JieUbikeCityDAO.TAINAN;
        JieUbikeNearStopActivity activity = open(JieUbikeNearStopActivity.class);
        View title = find(activity, "目前附近查無站點");
        // The search link is looked up under the empty message's parent, so it is the link inside
        // the empty view.
        find(title.getParent(), "站點搜尋").performClick();
        assertEquals("JieUbikeSearchStopActivity", screen(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void theCityFooterSwitchesTheRentalSystem() throws Exception
    {
        JieUbikeCityDAO.defaultCity = JieUbikeCityDAO.TAIWAN;
        // Built directly, with no opener. Setting the default city to TAIWAN is what makes the
        // footer show the system switcher.
        ActivityController<JieUbikeNearStopActivity> controller = Robolectric.buildActivity(JieUbikeNearStopActivity.class).setup();
        JieUbikeNearStopActivity activity = controller.get();
        waitFor(() -> rows(activity).size() == 3);
        assertTrue(text(activity), text(activity).contains("按此切換租借系統|目前查詢：台中YouBike2.0|"));

        find(activity, "按此切換租借系統").performClick();
        JieUbikeCityActivity cityActivity = start(JieUbikeCityActivity.class, shadowOf(activity).getNextStartedActivity());
        clickRow(cityActivity, "苗栗YouBike1.0");
        assertTrue(cityActivity.isFinishing());
        // Coming back from the city screen reloads the list for the chosen system, which has also
        // become currentCity.
        controller.pause().stop().restart().resume();
        waitFor(() -> text(activity).contains("|目前查詢：苗栗YouBike1.0|") && text(activity).contains("苗栗火車站"));
        assertEquals(JieUbikeCityDAO.MIAOLI_OLD, JieUbikeCityDAO.currentCity);
    }

}
