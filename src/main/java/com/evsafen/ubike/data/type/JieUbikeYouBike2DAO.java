/*
 * Fetches the YouBike station list from the public API with the type=2 query and parses it into
 * JieUbikeStop objects marked YOUBIKE2. The parsed stops are kept in a static cache, and callers
 * receive only the stops for the city they ask for, through a JieResponse callback. getStopList
 * answers from the cache when it has stops and otherwise calls updateStopList. updateStopList's
 * HTTP callback replaces the cache with parseStopList's output and hands back the stops matching
 * the city. Every failure path goes through updateStopListFail, so callers only ever see one fixed
 * error text.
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

public class JieUbikeYouBike2DAO {
    // 縣市別
    private static final String TAIPEI_AREA_CODE = "00,05,81"; // 臺北地區
    private static final String TAOYUAN_AREA_CODE = "07"; // 桃園市
    private static final String HSINCHU_AREA_CODE = "09,0B,10"; // 新竹地區
    private static final String MIAOLI_AREA_CODE = "0A"; // 苗栗縣
    private static final String TAICHUNG_AREA_CODE = "01"; // 臺中市
    private static final String CHIAYI_AREA_CODE = "08,11"; // 嘉義地區
    private static final String TAINAN_AREA_CODE = "13"; // 臺南市
    private static final String KAOHSIUNG_AREA_CODE = "12"; // 高雄市
    private static final String PINGTUNG_AREA_CODE = "14"; // 屏東縣

    /**
     * Holds the stops of every area, shared by both public methods; while it is empty, each
     * getStopList call triggers a new network fetch.
     */
    private static ArrayList<JieUbikeStop> stopList = new ArrayList<>(); // 站點清單

    /**
     * 取得站點資料
     */
    public static void getStopList(String city, JieResponse response) {
        // Once the cache is loaded it is served as it is until updateStopList runs again, so
        // counts and distances reflect the last fetch.
        if (stopList.size() == 0) {
            updateStopList(city, response);
        } else {
            ArrayList<JieUbikeStop> cityStopList = JieArrayListTools.getObjectArrayListByKey("city", city, stopList);

            response.onSuccess(cityStopList);
        }
    }

    public static void updateStopList(final String city, final JieResponse response) {
        String URL = "https://apis.youbike.com.tw/api/front/station/all?lang=tw&type=2";

        JiePrint.print(URL);

        JieHttpClient.get(URL, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    // If parseStopList throws, this assignment never happens and the previous
                    // cache is kept; the catch then reports the failure.
                    stopList = parseStopList(result.toString());

                    // A response with no usable stops counts as a failure, not an empty success,
                    // and the cache stays empty so a later getStopList fetches again.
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
            stop.type = JieUbikeTypeDAO.YOUBIKE2; // 站點型態

            stop.id = stopInfo.getString("station_no"); // 站點編號
            stop.name = stopInfo.getString("name_tw"); // 站點名稱
            stop.area = stopInfo.getString("district_tw"); // 站點區域
            stop.address = stopInfo.getString("address_tw"); // 站點地址
            stop.availableSpaces = stopInfo.getInt("available_spaces"); // 可借車數量
            // When the detail object is absent, availableESpaces keeps the default that
            // JieUbikeStop gives it.
            if (stopInfo.contains("available_spaces_detail")) {
                stop.availableESpaces = stopInfo.getObject("available_spaces_detail").getInt("eyb"); // 可借電動車數量
            }
            stop.emptySpaces = stopInfo.getInt("empty_spaces"); // 可還空位數量
            // For example, 3 bikes to borrow and 7 empty docks give 10 parking spaces.
            stop.parkingSpaces = stop.availableSpaces + stop.emptySpaces; // 總停車格 = 可借車數量 + 可還空停車格

            // Stops whose lat or lng is not numeric are dropped, even though the fields above were
            // already filled.
            if (!JieObjectTools.isNumeric(stopInfo.getString("lat")) || !JieObjectTools.isNumeric(stopInfo.getString("lng"))){
                continue;
            }

            stop.lat = stopInfo.getDouble("lat"); // 緯度
            stop.lng = stopInfo.getDouble("lng"); // 經度

            // Measured from the user location at parse time, so the distance stays fixed until the
            // next update.
            stop.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng, stop.lat, stop.lng); // 距離
            // This is the phone's current time, not a value from the response;
            // JieUbikeUpdateTimerStatusFooter parses it back with the same pattern.
            stop.updateTime = JieDateTools.getTodayString("yyyy/MM/dd HH:mm:ss"); // 站點自己的更新時間

            stop.areaCode = stopInfo.getString("area_code");
            // Each constant is matched by substring, so 05 falls into Taipei through 00,05,81; the
            // checks run in this order, the first match wins, and a code that matches none leaves
            // city unset.
            if (TAIPEI_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "taipei";
            } else if (TAOYUAN_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "taoyuan";
            } else if (HSINCHU_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "hsinchu";
            } else if (MIAOLI_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "miaoli";
            } else if (TAICHUNG_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "taichung";
            } else if (CHIAYI_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "chiayi";
            } else if (TAINAN_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "tainan";
            } else if (KAOHSIUNG_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "kaohsiung";
            } else if (PINGTUNG_AREA_CODE.contains(stop.areaCode)) {
                stop.city = "pingtung";
            }

            stopList.add(stop);
        }

        return stopList;
    }

    /**
     * The detailed cause goes only to the log; the caller receives a fixed text.
     */
    private static void updateStopListFail(String errorMessage, JieResponse response) {
        JiePrint.print("站點資料存取失敗 = " + errorMessage);
        response.onFailure("站點資料存取失敗");
    }
}
