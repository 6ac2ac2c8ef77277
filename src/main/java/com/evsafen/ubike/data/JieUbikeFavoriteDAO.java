/*
 * Keeps favorite stops in one local store per city, chosen from JieUbikeCityDAO.currentCity at
 * each call, so the same methods act on a different file after the city changes. Stops are wrapped
 * in JieUbikeFaovrite objects for storage. getFavoriteStopList unwraps them and filters on the
 * current city. updateFavoriteStopList then copies live counts and distances onto them from a
 * freshly loaded stop list.
 */
package com.evsafen.ubike.data;

import com.evsafen.ubike.vo.JieUbikeFaovrite;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieUbikeFavoriteDAO {

    /**
     * Caches one JieLocalData per city key so each store file is opened at most once per process.
     */
    private static final HashMap<String, JieLocalData> favoriteDataMap = new HashMap<>();

    private static JieLocalData getFavoriteData() {
        if (!favoriteDataMap.containsKey(JieUbikeCityDAO.currentCity)) {
            // The file name is the city key plus a fixed suffix, for example
            // "taipeiFavoriteV02.data".
            favoriteDataMap.put(JieUbikeCityDAO.currentCity, new JieLocalData(JieUbikeCityDAO.currentCity + "FavoriteV02.data"));
        }
        return favoriteDataMap.get(JieUbikeCityDAO.currentCity);
    }

    public static boolean contains(JieUbikeStop stop) {
        return getFavoriteData().contains(new JieUbikeFaovrite(stop));
    }

    public static void insert(JieUbikeStop stop) {
        getFavoriteData().insert(new JieUbikeFaovrite(stop));
    }

    public static void remove(JieUbikeStop stop) {
        getFavoriteData().remove(new JieUbikeFaovrite(stop));
    }

    public static void remove(JieUbikeFaovrite faovrite) {
        getFavoriteData().remove(faovrite);
    }

    /**
     * Positions refer to the current city's stored order, the same order getList returns.
     */
    public static void swap(int fromPosition, int toPosition) {
        getFavoriteData().swap(fromPosition, toPosition);
    }

    public static void clear() {
        getFavoriteData().clear();
    }

    public static ArrayList<JieUbikeFaovrite> getList() {
        return getFavoriteData().getDataList(JieUbikeFaovrite.class);
    }

    public static ArrayList<JieUbikeStop> getFavoriteStopList() {
        ArrayList<JieUbikeStop> favoriteStopList = new ArrayList<>();
        for (JieUbikeFaovrite favorite : getList()) {
            favoriteStopList.add(favorite.getStop());
        }
        // Filters the unwrapped stops by passing the "city" key and currentCity to
        // JieArrayListTools.
        return JieArrayListTools.getObjectArrayListByKey("city", JieUbikeCityDAO.currentCity, favoriteStopList);
    }

    /**
     * Matches each favorite to newStopList by id and overwrites its counts, distance and update
     * time in place. An unmatched favorite is only logged; it stays in the returned list with its
     * stored values.
     */
    public static ArrayList<JieUbikeStop> updateFavoriteStopList(ArrayList<JieUbikeStop> newStopList) {
        ArrayList<JieUbikeStop> stopList = getFavoriteStopList();
        for (JieUbikeStop item : stopList) {
            Object obj = JieArrayListTools.getObjectByKey("id", item.id, newStopList);
            if (obj != null) {
                JieUbikeStop stop = (JieUbikeStop) obj;
                item.parkingSpaces = stop.parkingSpaces;
                item.availableSpaces = stop.availableSpaces;
                item.availableESpaces = stop.availableESpaces;
                item.emptySpaces = stop.emptySpaces;
                item.distance = stop.distance;
                item.updateTime = stop.updateTime;
            }
            else {
                JiePrint.print("找不到站點 = " + item.name);
            }
        }
        return stopList;
    }

}
