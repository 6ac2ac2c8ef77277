/*
 * Covers favourites kept per city. It checks insert, contains, swap and remove, the order saved in
 * the city's data file, and the merge of live counts into saved favourites. stop() builds stops
 * with only type, city, id and name, and currentCity chooses whose favourites each call reads.
 */
package com.evsafen.ubike.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsafen.StandInTest;
import com.evsafen.ubike.vo.JieUbikeFaovrite;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.util.JieLocalData;

import org.junit.Test;

import java.util.ArrayList;

public class JieUbikeFavoriteDAOTest extends StandInTest
{

    private static JieUbikeStop stop(String id, String name)
    {
        JieUbikeStop stop = new JieUbikeStop();
        stop.type = "YouBike2.0";
        stop.city = JieUbikeCityDAO.TAICHUNG;
        stop.id = id;
        stop.name = name;
        return stop;
    }

    /**
     * Joins the ids with spaces, so an order is checked as one string such as "3 1".
     */
    private static String ids(ArrayList<JieUbikeFaovrite> favoriteList)
    {
        StringBuilder ids = new StringBuilder();
        for (JieUbikeFaovrite favorite : favoriteList)
        {
            ids.append(favorite.id).append(" ");
        }
        return ids.toString().trim();
    }

    @Test
    public void favoritesAreKeptPerCityInTheirOrder()
    {
        JieUbikeCityDAO.currentCity = JieUbikeCityDAO.TAICHUNG;
        JieUbikeFavoriteDAO.clear();
        JieUbikeFavoriteDAO.insert(stop("1", "臺中車站"));
        JieUbikeFavoriteDAO.insert(stop("2", "臺中公園"));
        JieUbikeFavoriteDAO.insert(stop("3", "逢甲大學"));
        assertTrue(JieUbikeFavoriteDAO.contains(stop("2", "臺中公園")));

        // Ids 1 2 3 become 3 2 1 after the ends are swapped, and removing 2 leaves 3 1.
        JieUbikeFavoriteDAO.swap(0, 2);
        JieUbikeFavoriteDAO.remove(stop("2", "臺中公園"));
        assertFalse(JieUbikeFavoriteDAO.contains(stop("2", "臺中公園")));
        assertEquals("3 1", ids(JieUbikeFavoriteDAO.getList()));
        // read back from the file
        assertEquals("3 1", ids(new JieLocalData("taichungFavoriteV02.data").getDataList(JieUbikeFaovrite.class)));

        // Under Taipei the Taichung favourites are neither found nor listed.
        JieUbikeCityDAO.currentCity = JieUbikeCityDAO.TAIPEI;
        assertFalse(JieUbikeFavoriteDAO.contains(stop("1", "臺中車站")));
        assertEquals(0, JieUbikeFavoriteDAO.getFavoriteStopList().size());
    }

    @Test
    public void favoriteStopsTakeTheLiveCounts()
    {
        JieUbikeCityDAO.currentCity = JieUbikeCityDAO.TAICHUNG;
        JieUbikeFavoriteDAO.clear();
        JieUbikeFavoriteDAO.insert(stop("1", "臺中車站"));
        JieUbikeFavoriteDAO.insert(stop("2", "臺中公園"));
        JieUbikeStop live = stop("1", "臺中車站");
        live.availableSpaces = 12;
        live.availableESpaces = 3;
        live.emptySpaces = 8;
        live.parkingSpaces = 20;
        // The live list holds only stop 1, so only that favourite can take counts.
        ArrayList<JieUbikeStop> newStopList = new ArrayList<>();
        newStopList.add(live);

        // Favourite 1 takes the live list's counts, including parkingSpaces.
        ArrayList<JieUbikeStop> stopList = JieUbikeFavoriteDAO.updateFavoriteStopList(newStopList);
        assertEquals(12, stopList.get(0).availableSpaces);
        assertEquals(3, stopList.get(0).availableESpaces);
        assertEquals(20, stopList.get(0).parkingSpaces);
        // not in the live list: counts unknown
        assertEquals(-1, stopList.get(1).availableSpaces);
    }

}
