/*
 * Types queries into the stop search, opened from the near-stops menu. It checks that both stop
 * names and addresses match, that a query with no match shows the not-found message, and that an
 * empty query brings back the city header.
 */
package com.evsafen.ubike.activity;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SearchView;

import com.evsafen.ui.R;

import org.junit.Test;

public class JieUbikeSearchStopActivityTest extends UbikeScreenTest
{

    @Test
    public void typingANameOrAnAddressListsMatches() throws Exception
    {
        // opened from the near stops' menu, as the app opens it
        JieUbikeNearStopActivity nearActivity = open(JieUbikeNearStopActivity.class);
        JieUbikeSearchStopActivity activity = start(JieUbikeSearchStopActivity.class, clickMenu(nearActivity, "站點搜尋"));
        SearchView searchView = activity.findViewById(R.id.searchView);

        // setQuery with submit false still reports the text change, so the list filters as the
        // user types. The check waits because results arrive through the looper.
        searchView.setQuery("台中", false);
        waitFor(() -> rows(activity).size() == 3);
        assertTrue(rows(activity).toString(), rows(activity).get(0).contains("YouBike2.0_臺中車站"));
        assertTrue(rows(activity).get(2).contains("YouBike2.0_臺中市政府"));

        // Matches by address: the boulevard stop is found by its street.
        searchView.setQuery("公益路", false);
        waitFor(() -> rows(activity).size() == 1);
        assertTrue(rows(activity).get(0).contains("YouBike2.0_勤美綠園道"));

        // the list's default layout covers the rows
        searchView.setQuery("不存在的站", false);
        waitFor(() -> text(activity).contains("|查無站點|請輸入其他搜尋關鍵字"));

        // Clearing the query replaces the results with the city header and the search title.
        searchView.setQuery("", false);
        waitFor(() -> text(activity).contains("|台中YouBike2.0|站點搜尋"));
    }

}
