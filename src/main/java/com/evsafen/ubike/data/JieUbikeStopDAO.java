/*
 * Turns a raw stop list into what the UI shows: the nearest stop, stops near a location sorted by
 * distance, or stops whose name or address contains a query. Distances are set on copies, so the
 * caller's list keeps its old distance values. getStopList and updateStopList dispatch on
 * JieUbikeCityDAO.currentCity: the _old keys go to JieUbikeYouBikeDAO and the other city keys go
 * to JieUbikeYouBike2DAO, which deliver results through the given response. getStopLocation wraps
 * a stop as a map location.
 */
package com.evsafen.ubike.data;

import com.evsafen.ubike.data.type.JieUbikeYouBike2DAO;
import com.evsafen.ubike.data.type.JieUbikeYouBikeDAO;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieUbikeStopDAO {

    /**
     * Returns a copy carrying its distance from location, or null for an empty list. Because the
     * comparison is strict, a tie keeps the earlier stop in list order.
     */
    public static JieUbikeStop getNearestStop(JieLocation location, ArrayList<JieUbikeStop> stopList) {
        JieUbikeStop nearestStop = null;
        JieUbikeStop stop;
        for (JieUbikeStop item : stopList) {
            stop = item.copy();
            stop.distance = JieLocationTools.getDistanceBetween(location.lat, location.lng, item.lat, item.lng);
            if (nearestStop == null || nearestStop.distance > stop.distance) {
                nearestStop = stop;
            }
        }
        return nearestStop;
    }

    /**
     * Returns copies within 3 km of location, sorted by distance; if none exist, falls
     * back to stops around the nearest one.
     */
    public static ArrayList<JieUbikeStop> getNearStopList(JieLocation location, ArrayList<JieUbikeStop> stopList) {
        // The first pass has no size cap, so every stop within 3 is kept.
        ArrayList<JieUbikeStop> nearStopList = new ArrayList<>();
        JieUbikeStop stop;
        for (JieUbikeStop item : stopList) {
            stop = item.copy();
            stop.distance = JieLocationTools.getDistanceBetween(location.lat, location.lng, item.lat, item.lng);
            if (stop.distance <= 3) {
                nearStopList.add(stop);
            }
        }
        if (nearStopList.size() == 0) {
            // Null for an empty stopList; the loops below then run no pass and the result stays
            // empty.
            JieUbikeStop nearestStop = getNearestStop(location, stopList);
            for (JieUbikeStop item : stopList) {
                stop = item.copy();
                stop.distance = JieLocationTools.getDistanceBetween(nearestStop.lat, nearestStop.lng, item.lat, item.lng);
                // Distances here are measured from the nearest stop, not the user, and only stops
                // of that stop's type count. The nearest stop itself is always included, at
                // distance 0. The cap of 30 is filled in list order, not by closeness, so which
                // stops make it depends on how stopList is ordered.
                if (nearestStop.type.equals(stop.type) && stop.distance <= 3 && nearStopList.size() < 30) {
                    nearStopList.add(stop);
                }
            }
            // Fewer than 5 within 3 km widens the radius to 50 km; those within 3 km are already in
            // the list and are skipped.
            if (nearStopList.size() < 5) {
                for (JieUbikeStop item : stopList) {
                    stop = item.copy();
                    stop.distance = JieLocationTools.getDistanceBetween(nearestStop.lat, nearestStop.lng, item.lat, item.lng);
                    if (nearestStop.type.equals(stop.type) && stop.distance > 3 && stop.distance <= 50 && nearStopList.size() < 30) {
                        nearStopList.add(stop);
                    }
                }
            }
            // Distances were taken from the nearest stop, so they are reset to distances from the
            // user before sorting. Example: a user 10 away from a stop that sits 1 away from the
            // nearest stop ends up with roughly 10, not 1.
            for (JieUbikeStop item : nearStopList) {
                item.distance = JieLocationTools.getDistanceBetween(location.lat, location.lng, item.lat, item.lng);
            }
        }
        return JieArrayListTools.orderByKeyList("distance", nearStopList);
    }

    /**
     * Only keys with a case trigger a request. TAIWAN, or any other value of currentCity, calls
     * nothing, so the response is never invoked.
     */
    public static void getStopList(JieResponse response) {
        JiePrint.print("目前查詢 city = " + JieUbikeCityDAO.currentCity);
        switch (JieUbikeCityDAO.currentCity) {
            case JieUbikeCityDAO.TAIPEI:
                JieUbikeYouBike2DAO.getStopList(JieUbikeCityDAO.TAIPEI, response);
                break;
            case JieUbikeCityDAO.TAIPEI_OLD:
                JieUbikeYouBikeDAO.getStopList(JieUbikeCityDAO.TAIPEI_OLD, response);
                break;
            case JieUbikeCityDAO.TAOYUAN:
                JieUbikeYouBike2DAO.getStopList(JieUbikeCityDAO.TAOYUAN, response);
                break;
            case JieUbikeCityDAO.TAOYUAN_OLD:
                JieUbikeYouBikeDAO.getStopList(JieUbikeCityDAO.TAOYUAN_OLD, response);
                break;
            case JieUbikeCityDAO.HSINCHU:
                JieUbikeYouBike2DAO.getStopList(JieUbikeCityDAO.HSINCHU, response);
                break;
            case JieUbikeCityDAO.MIAOLI:
                JieUbikeYouBike2DAO.getStopList(JieUbikeCityDAO.MIAOLI, response);
                break;
            case JieUbikeCityDAO.MIAOLI_OLD:
                JieUbikeYouBikeDAO.getStopList(JieUbikeCityDAO.MIAOLI_OLD, response);
                break;
            case JieUbikeCityDAO.TAICHUNG:
                JieUbikeYouBike2DAO.getStopList(JieUbikeCityDAO.TAICHUNG, response);
                break;
            case JieUbikeCityDAO.CHIAYI:
                JieUbikeYouBike2DAO.getStopList(JieUbikeCityDAO.CHIAYI, response);
                break;
            case JieUbikeCityDAO.TAINAN:
                JieUbikeYouBike2DAO.getStopList(JieUbikeCityDAO.TAINAN, response);
                break;
            case JieUbikeCityDAO.KAOHSIUNG:
                JieUbikeYouBike2DAO.getStopList(JieUbikeCityDAO.KAOHSIUNG, response);
                break;
            case JieUbikeCityDAO.PINGTUNG:
                JieUbikeYouBike2DAO.getStopList(JieUbikeCityDAO.PINGTUNG, response);
                break;
        }
    }

    /**
     * Uses the same dispatch as getStopList; a key without a case leaves the response uninvoked.
     */
    public static void updateStopList(JieResponse response) {
        JiePrint.print("目前查詢 city = " + JieUbikeCityDAO.currentCity);
        switch (JieUbikeCityDAO.currentCity) {
            case JieUbikeCityDAO.TAIPEI:
                JieUbikeYouBike2DAO.updateStopList(JieUbikeCityDAO.TAIPEI, response);
                break;
            case JieUbikeCityDAO.TAIPEI_OLD:
                JieUbikeYouBikeDAO.updateStopList(JieUbikeCityDAO.TAIPEI_OLD, response);
                break;
            case JieUbikeCityDAO.TAOYUAN:
                JieUbikeYouBike2DAO.updateStopList(JieUbikeCityDAO.TAOYUAN, response);
                break;
            case JieUbikeCityDAO.TAOYUAN_OLD:
                JieUbikeYouBikeDAO.updateStopList(JieUbikeCityDAO.TAOYUAN_OLD, response);
                break;
            case JieUbikeCityDAO.HSINCHU:
                JieUbikeYouBike2DAO.updateStopList(JieUbikeCityDAO.HSINCHU, response);
                break;
            case JieUbikeCityDAO.MIAOLI:
                JieUbikeYouBike2DAO.updateStopList(JieUbikeCityDAO.MIAOLI, response);
                break;
            case JieUbikeCityDAO.MIAOLI_OLD:
                JieUbikeYouBikeDAO.updateStopList(JieUbikeCityDAO.MIAOLI_OLD, response);
                break;
            case JieUbikeCityDAO.TAICHUNG:
                JieUbikeYouBike2DAO.updateStopList(JieUbikeCityDAO.TAICHUNG, response);
                break;
            case JieUbikeCityDAO.CHIAYI:
                JieUbikeYouBike2DAO.updateStopList(JieUbikeCityDAO.CHIAYI, response);
                break;
            case JieUbikeCityDAO.TAINAN:
                JieUbikeYouBike2DAO.updateStopList(JieUbikeCityDAO.TAINAN, response);
                break;
            case JieUbikeCityDAO.KAOHSIUNG:
                JieUbikeYouBike2DAO.updateStopList(JieUbikeCityDAO.KAOHSIUNG, response);
                break;
            case JieUbikeCityDAO.PINGTUNG:
                JieUbikeYouBike2DAO.updateStopList(JieUbikeCityDAO.PINGTUNG, response);
                break;
        }
    }

    public static ArrayList<JieUbikeStop> getQueryStopList(String query, ArrayList<JieUbikeStop> stopList) {
        // Every 台 in the query becomes 臺, so a stop whose name or address contains 台 will not
        // match that part of the query.
        query = query.replaceAll("台","臺");
        ArrayList<JieUbikeStop> queryStopList = new ArrayList<>();
        for (JieUbikeStop item : stopList) {
            // Plain case-sensitive substring search; an empty query matches every stop because
            // contains("") is true.
            if (item.name.contains(query) || item.address.contains(query)) {
                queryStopList.add(item);
            }
        }
        // Returns the original stop objects rather than copies, sorted by whatever distance each
        // already carries.
        return JieArrayListTools.orderByKeyList("distance", queryStopList);
    }

    public static JieLocation getStopLocation(JieUbikeStop stop) {
        JieLocation location = new JieLocation(stop.name, stop.lat, stop.lng);
        // Bicycling directions mode and the bike icon mark this location as a stop on the map.
        location.directionsMode = "bicycling";
        location.iconResource = R.drawable.ic_bike;
        return location;
    }

}
