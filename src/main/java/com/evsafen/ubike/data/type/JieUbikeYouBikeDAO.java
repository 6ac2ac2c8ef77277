/*
 * Loads the YouBike station list from the same API with type=1 and turns it into JieUbikeStop
 * objects marked YOUBIKE. The stops are cached in a static list, and the stops for one city are
 * handed back through a JieResponse. getStopList uses the cache when it has stops and otherwise
 * calls updateStopList. That method's HTTP callback replaces the cache with parseStopList's output
 * and hands back the stops matching the city. City values here carry an _old suffix, unlike the
 * plain names used by JieUbikeYouBike2DAO, and all failures reach the caller as one fixed message.
 */
package com.evsafen.ubike.data.type;

import com.evsafen.ubike.data.JieUbikeTypeDAO;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieUbikeYouBikeDAO {
    // 縣市別
    private static final String TAIPEI_AREA_CODE = "05,81"; // 臺北地區
    private static final String TAOYUAN_AREA_CODE = "07"; // 桃園市
    private static final String MIAOLI_AREA_CODE = "0A"; // 苗栗縣

    /**
     * Holds the stops of all areas for this station type; empty means not yet loaded, so
     * getStopList fetches again.
     */
    private static ArrayList<JieUbikeStop> stopList = new ArrayList<>(); // 站點清單

    /**
     * 取得站點資料
     */
    public static void getStopList(String city, JieResponse response) {
        // Only an empty cache causes a fetch; otherwise the stops stored by the last successful
        // update are returned.
        if (stopList.size() == 0) {
            updateStopList(city, response);
        } else {
            ArrayList<JieUbikeStop> cityStopList = JieArrayListTools.getObjectArrayListByKey("city", city, stopList);

            response.onSuccess(cityStopList);
        }
    }

    public static void updateStopList(final String city, final JieResponse response) {
        String URL = "https://apis.youbike.com.tw/api/front/station/all?lang=tw&type=1";

        JiePrint.print(URL);

        JieHttpClient.get(URL, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    // The cache is replaced only when parsing completes; if parsing throws, the
                    // old stops remain.
                    stopList = parseStopList(result.toString());

                    // An empty parse result is reported as a failure, which also leaves the cache
                    // empty so the next request retries.
                    if (stopList.size() > 0) {
                        ArrayList<JieUbikeStop> cityStopList = JieArrayListTools.getObjectArrayListByKey("city", city, stopList);

                        response.onSuccess(cityStopList);
                    } else {
                        updateStopListFail("查無站點資料", response);
                    }
                } catch (Exception e) {
                    updateStopListFail(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                updateStopListFail(errorMessage, response);
            }
        });
    }

    // 站點資料轉成準備顯示的站點陣列
    private static ArrayList<JieUbikeStop> parseStopList(String jsonContent) throws Exception {
        ArrayList<JieUbikeStop> stopList = new ArrayList<>();
        JieJSONObject stopResponse = new JieJSONObject(jsonContent);
        ArrayList<JieJSONObject> stopInfos;

        stopInfos = stopResponse.getJSONArrayList("retVal");

        for (JieJSONObject stopInfo : stopInfos) {
            JieUbikeStop stop = new JieUbikeStop();
            stop.type = JieUbikeTypeDAO.YOUBIKE; // 站點型態

            stop.id = stopInfo.getString("station_no"); // 站點編號
            stop.name = stopInfo.getString("name_tw"); // 站點名稱
            stop.area = stopInfo.getString("district_tw"); // 站點區域
            stop.address = stopInfo.getString("address_tw"); // 站點地址
            stop.availableSpaces = stopInfo.getInt("available_spaces"); // 可借車數量
            stop.emptySpaces = stopInfo.getInt("empty_spaces"); // 可還空位數量
            // For example, 4 available bikes plus 6 empty docks give 10 parking spaces.
            stop.parkingSpaces = stop.availableSpaces + stop.emptySpaces; // 總停車格 = 可借車數量 + 可還空停車格

            // Entries without numeric coordinates are skipped and never reach the cache.
            if (!JieObjectTools.isNumeric(stopInfo.getString("lat")) || !JieObjectTools.isNumeric(stopInfo.getString("lng"))){
                continue;
            }
            stop.lat = stopInfo.getDouble("lat"); // 緯度
            stop.lng = stopInfo.getDouble("lng"); // 經度

            // Uses the user location at parse time; cached distances do not follow later movement.
            stop.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng, stop.lat, stop.lng); // 距離
            stop.updateTime = JieDateTools.getTodayString("yyyy/MM/dd HH:mm:ss"); // 站點自己的更新時間

            stop.areaCode = stopInfo.getString("area_code");
            // The codes are matched by substring against the comma-joined constants, in this
            // order; an unmatched code leaves city unset.
            if (TAIPEI_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "taipei_old";
            } else if (TAOYUAN_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "taoyuan_old";
            } else if (MIAOLI_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "miaoli_Old";
            }

            stopList.add(stop);
        }

        return stopList;
    }

    /**
     * Logs the real cause and gives the caller only a fixed failure text.
     */
    private static void updateStopListFail(String errorMessage, JieResponse response) {
        JiePrint.print("站點資料存取失敗 = " + errorMessage);
        response.onFailure("站點資料存取失敗");
    }
}
