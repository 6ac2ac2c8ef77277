/*
 * Tests the favourites screen on StandInTest's server: saved stops shown with the server's current
 * counts, reordering by drag, removal through delete mode with a snackbar confirmation, and the
 * empty screen's shortcut to near stops. Each test first rebuilds the saved favourites from the
 * server's stop list, so no test depends on what another one saved.
 */
package com.evsafen.ubike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.ubike.data.JieUbikeFavoriteDAO;
import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.vo.JieUbikeFaovrite;
import com.evsafen.ubike.vo.JieUbikeStop;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class JieUbikeFavoriteActivityTest extends UbikeScreenTest
{

    /**
     * Saves the stops with these names as favourites, in this order, then opens the favourites.
     */
    private JieUbikeFavoriteActivity openFavorites(String... names) throws Exception
    {
        // Clearing first keeps favourites saved by an earlier test out of this one.
        JieUbikeFavoriteDAO.clear();
        // The anonymous subclass starts the stop list request in its initializer with itself as
        // the callback, and await pumps the looper until the answer is in.
        Answer answer = await(new Answer() {{ JieUbikeStopDAO.getStopList(this); }});
        // The loop runs over the names on the outside, so favourites are saved in argument order;
        // a name that matches no stop is skipped, and a name that matches several stops saves each
        // of them.
        for (String name : names)
        {
            for (JieUbikeStop stop : (ArrayList<JieUbikeStop>) answer.data)
            {
                if (stop.name.equals(name))
                {
                    JieUbikeFavoriteDAO.insert(stop);
                }
            }
        }
        return open(JieUbikeFavoriteActivity.class);
    }

    private static ArrayList<String> saved()
    {
        ArrayList<String> names = new ArrayList<>();
        for (JieUbikeFaovrite favorite : JieUbikeFavoriteDAO.getList())
        {
            names.add(favorite.name);
        }
        return names;
    }

    @Test
    public void listsSavedStopsWithLiveCountsAndDragReordersThem() throws Exception
    {
        JieUbikeFavoriteActivity activity = openFavorites("YouBike2.0_勤美綠園道", "YouBike2.0_臺中車站");
        // The first row is the first stop saved, so the saved order is the display order; the row
        // text is passed as the failure message.
        assertTrue(rows(activity).toString(), rows(activity).get(0).startsWith("2.0|可借：0|可停：20|YouBike2.0_勤美綠園道|"));
        assertTrue(rows(activity).get(1).startsWith("2.0E|可借：12|可停：8|YouBike2.0_臺中車站|"));

        // the long-press drag of the first row onto the second, as the touch helper reports it
        RecyclerView list = list(activity);
        // ItemTouchHelper adds itself to the list's item decorations when it is attached, which is
        // how it is found here; if none is found, helper stays null and the field read below
        // throws.
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++)
        {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper)
            {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        // mCallback is private in ItemTouchHelper, so it is reached by reflection to call onMove
        // as a finished drag would.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        waitFor(() -> rows(activity).get(0).contains("YouBike2.0_臺中車站"));
        // The move must reach storage as well as the rows.
        assertEquals("[YouBike2.0_臺中車站, YouBike2.0_勤美綠園道]", saved().toString());
    }

    @Test
    public void deleteModeAsksRemovesAndTells() throws Exception
    {
        JieUbikeFavoriteActivity activity = openFavorites("YouBike2.0_勤美綠園道", "YouBike2.0_臺中車站");
        clickMenu(activity, "取消最愛站點");
        // The screen text goes in as the failure message, so a mismatch shows what was displayed.
        assertTrue(text(activity), text(activity).contains("請選擇您要取消的最愛站點"));

        clickRow(activity, "YouBike2.0_勤美綠園道");
        waitFor(() -> text(activity).contains("『YouBike2.0_勤美綠園道』\n確定要取消最愛站點嗎?"));
        // Clicking a row only asks: both favourites stay saved until the snackbar's action is
        // clicked.
        assertEquals(2, saved().size());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> text(activity).contains("已取消最愛站點『YouBike2.0_勤美綠園道』"));
        assertEquals("[YouBike2.0_臺中車站]", saved().toString());
        // The removed stop is gone from both the stored list and the rows shown.
        assertEquals(1, rows(activity).size());
    }

    @Test
    public void anEmptyListOffersNearStops() throws Exception
    {
        // With no names the list is empty after the clear, so the screen shows its empty state.
        JieUbikeFavoriteActivity activity = openFavorites();
        View title = find(activity, "目前沒有最愛站點");
        // The shortcut is looked up under the parent of the empty-state title, the group that
        // holds that message.
        find(title.getParent(), "附近站點").performClick();
        assertEquals("JieUbikeNearStopActivity", screen(shadowOf(activity).getNextStartedActivity()));
        // Following the shortcut also finishes the favourites screen.
        assertTrue(activity.isFinishing());
    }

}
