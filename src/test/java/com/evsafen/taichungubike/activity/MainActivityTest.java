/*
 * Tests MainActivity on top of StandInTest's server: the menu's seven rows and the screens the
 * first six open, the floating button, a launch that carries coordinates and a place name, and the
 * back key when no exit ad loads. Rows are reached through the RecyclerView's view holders.
 * Started intents are read from the activity's shadow instead of being launched, so each test
 * stays on one activity unless it builds the next one itself.
 */
package com.evsafen.taichungubike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.StandInTest;
import com.evsafen.ubike.activity.JieUbikeAroundStopActivity;
import com.evsafen.ubike.activity.JieUbikeCityActivity;
import com.evsafen.ubike.activity.JieUbikeFavoriteActivity;
import com.evsafen.ubike.activity.JieUbikeMapActivity;
import com.evsafen.ubike.activity.JieUbikeNearStopActivity;
import com.evsafen.ubike.activity.JieUbikeSearchStopActivity;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIHotelSiteActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.util.JieLocationTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The main screen as the app starts it.
 */
@Config(qualifiers = "w360dp-h800dp")
public class MainActivityTest extends StandInTest
{

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so reading
     * rows 0 to 6 needs them all on the 800 dp tall screen set in the class's Config.
     */
    private static RecyclerView.ViewHolder row(Activity activity, int position)
    {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
    }

    /**
     * Clicks the row and returns what it started.
     */
    private static Intent open(Activity activity, int position)
    {
        // Each click queues one started intent and getNextStartedActivity removes the oldest, so
        // calling open row after row pairs each intent with its own row.
        row(activity, position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainMenuListsItsEntriesAndEachOpensItsScreen()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < 7; i++)
        {
            titles.add(((TextView) row(activity, i).itemView.findViewById(R.id.titleTextView)).getText().toString());
        }
        // The expected text is List.toString of the titles in row order, so both the order and
        // every title must match.
        assertEquals("[附近站點, 最愛站點, 站點地圖, 騎行路線規劃, 會員註冊/登入, 預訂飯店住宿, 更多功能]", titles.toString());

        assertEquals(JieUbikeNearStopActivity.class.getName(), open(activity, 0).getComponent().getClassName());
        assertEquals(JieUbikeFavoriteActivity.class.getName(), open(activity, 1).getComponent().getClassName());
        assertEquals(JieUbikeMapActivity.class.getName(), open(activity, 2).getComponent().getClassName());
        assertEquals(JieUINearbyActivity.class.getName(), open(activity, 3).getComponent().getClassName());
        // Besides starting the nearby screen, row 3 must leave the shared user location's
        // directions mode set to bicycling.
        assertEquals("bicycling", JieLocationTools.userLocation.directionsMode);
        // Row 4 starts a view intent rather than an activity of the app, so its action and data
        // are checked and its component, which would be null, is not.
        Intent register = open(activity, 4);
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals("https://www.youbike.com.tw/region/i/login/", register.getDataString());
        // Row 6, the last title, is not clicked in this test.
        assertEquals(JieUIHotelSiteActivity.class.getName(), open(activity, 5).getComponent().getClassName());
    }

    @Test
    public void floatingButtonOpensStopSearch()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        assertEquals(JieUbikeSearchStopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWithCoordinatesOpensTheCityChooserWithThePlaceAndFinishes()
    {
        // Extras "0" and "1" hold the latitude and longitude, and "2" the place name that later
        // shows in the around-stops header.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("0", 24.1375);
        intent.putExtra("1", 120.6870);
        intent.putExtra("2", "臺中車站前");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // isFinishing is already true right after setup, so MainActivity calls finish while it
        // launches when these extras are present.
        assertTrue(activity.isFinishing());
        Intent cityIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(JieUbikeCityActivity.class.getName(), cityIntent.getComponent().getClassName());

        // picking a system opens the stops around that place
        JieUbikeCityActivity cityActivity = Robolectric.buildActivity(JieUbikeCityActivity.class, cityIntent).setup().get();
        // The chooser was built from MainActivity's intent unchanged, so the place must travel in
        // its extras; row 0 picks the first system listed.
        Intent aroundIntent = open(cityActivity, 0);
        assertEquals(JieUbikeAroundStopActivity.class.getName(), aroundIntent.getComponent().getClassName());
        JieUbikeAroundStopActivity aroundActivity = Robolectric.buildActivity(JieUbikeAroundStopActivity.class, aroundIntent).setup().get();
        // Searching inside headerContentViewPager limits the match to the header's own title view.
        TextView headerTitle = (TextView) aroundActivity.findViewById(R.id.headerContentViewPager).findViewById(R.id.titleTextView);
        assertEquals("臺中車站前", headerTitle.getText().toString());
    }

    @Test
    public void backWithoutAnExitAdFinishes()
    {
        // no ad network, so there is no exit ad to show
        server.stop();
        // The server is stopped before launch, so any request the screen makes fails, and the back
        // key must then finish the activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

}
