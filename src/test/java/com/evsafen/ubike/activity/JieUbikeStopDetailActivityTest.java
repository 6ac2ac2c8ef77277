/*
 * Opens a stop's detail from the near-stops list, as a user would. It checks the counts and the
 * screen started by each action row, then adds the stop to favourites and removes it again, with
 * the confirming snackbar.
 */
package com.evsafen.ubike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evsafen.ubike.data.JieUbikeFavoriteDAO;

import org.junit.Test;

import java.time.Duration;

public class JieUbikeStopDetailActivityTest extends UbikeScreenTest
{

    /**
     * Taps the Taichung station row on the near-stops screen and builds the detail from that
     * intent. It then idles three seconds of looper time so the counts are shown.
     */
    private JieUbikeStopDetailActivity openStationDetail() throws Exception
    {
        JieUbikeNearStopActivity nearActivity = open(JieUbikeNearStopActivity.class);
        JieUbikeStopDetailActivity activity = start(JieUbikeStopDetailActivity.class, clickRow(nearActivity, "YouBike2.0_臺中車站"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    @Test
    public void showsTheCountsAndItsRowsOpenMapRouteAroundAndNavigation() throws Exception
    {
        JieUbikeStopDetailActivity activity = openStationDetail();
        assertTrue(text(activity), text(activity).contains("|12|可借車輛|( 電輔車：3 )|8|可停空位|"));
        // Each row click only captures an intent and never launches it, so the detail stays
        // current for the next click. The screen is named by its simple class name.
        assertEquals("JieUbikeMapActivity", screen(clickRow(activity, "站點地圖")));
        assertEquals("JieUINearbyActivity", screen(clickRow(activity, "路線規劃")));
        assertEquals("JieUbikeAroundStopActivity", screen(clickRow(activity, "附近還車站點查詢")));
        assertEquals("JieUINearbyActivity", screen(clickRow(activity, "開啟服務")));
    }

    @Test
    public void addsToFavouritesThenRemovesOnConfirmation() throws Exception
    {
        JieUbikeStopDetailActivity activity = openStationDetail();
        // Adding asks for no confirmation. Removing does: the favourite stays listed until the
        // snackbar action is clicked.
        clickMenu(activity, "加入最愛");
        assertEquals(1, JieUbikeFavoriteDAO.getList().size());
        assertTrue(text(activity), text(activity).contains("已加入最愛站點"));

        clickMenu(activity, "取消最愛");
        assertTrue(text(activity), text(activity).contains("確定要取消最愛站點嗎？"));
        assertEquals(1, JieUbikeFavoriteDAO.getList().size());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> text(activity).contains("已取消最愛站點"));
        assertEquals(0, JieUbikeFavoriteDAO.getList().size());
    }

}
