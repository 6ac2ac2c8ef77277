/*
 * Holds the city keys and two shared settings, currentCity and defaultCity, which the favorite and
 * stop DAOs read to choose storage and data source. defaultCity decides which city keys are
 * offered, what labels they get, whether a city selector is enabled, and which city's location
 * becomes the default user location. The last queried city is persisted as a single stored entry.
 * Per-city register info is built on demand, and updateCurrentLocation asks JieLocationTools for a
 * device location and reports back through a callback.
 */
package com.evsafen.ubike.data;

import com.evsafen.ubike.vo.JieUbikeRegister;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

public class JieUbikeCityDAO {

    /**
     * TAIWAN appears in none of the city arrays; as defaultCity it selects the full twelve-key
     * list.
     */
    public static final String TAIWAN = "taiwan";
    public static final String TAIPEI = "taipei";
    public static final String TAIPEI_OLD = "taipei_old";
    public static final String TAOYUAN = "taoyuan";
    public static final String TAOYUAN_OLD = "taoyuan_old";
    public static final String HSINCHU = "hsinchu";
    public static final String MIAOLI = "miaoli";
    public static final String MIAOLI_OLD = "miaoli_Old";
    public static final String TAICHUNG = "taichung";
    public static final String CHIAYI = "chiayi";
    public static final String TAINAN = "tainan";
    public static final String KAOHSIUNG = "kaohsiung";
    public static final String PINGTUNG = "pingtung";

    /**
     * Shared mutable state: the favorite DAO names its storage file after it and the stop DAO
     * dispatches on it, so changing it redirects every later call in those classes.
     */
    public static String currentCity = TAIPEI;
    /**
     * Drives getCityArray, getCityLabel, defaultEnableCitySelector and setDefaultLocation; each
     * compares it by string equality against the keys above.
     */
    public static String defaultCity = TAIWAN;

    /**
     * Leaves out the _old keys; each entry here has its own case in getRegister.
     */
    public static final String[] registerCityArray = {
            TAIPEI,
            TAOYUAN,
            HSINCHU,
            MIAOLI,
            TAICHUNG,
            CHIAYI,
            TAINAN,
            KAOHSIUNG,
            PINGTUNG
    };

    /**
     * Must stay index-aligned with taiwanCityLabelArray, because getCityLabel returns the label at
     * the same position as the matched key.
     */
    private static final String[] taiwanCityArray = {
            TAIPEI,
            TAIPEI_OLD,
            TAOYUAN,
            TAOYUAN_OLD,
            HSINCHU,
            MIAOLI,
            MIAOLI_OLD,
            TAICHUNG,
            CHIAYI,
            TAINAN,
            KAOHSIUNG,
            PINGTUNG
    };
    /**
     * These two-entry arrays pair with the two-entry label arrays below, in the same order.
     */
    private static final String[] taipeiCityArray = {TAIPEI, TAIPEI_OLD};
    private static final String[] taoyuanCityArray = {TAOYUAN, TAOYUAN_OLD};
    private static final String[] miaoliCityArray = {MIAOLI, MIAOLI_OLD};

    /**
     * Any defaultCity other than taipei, taoyuan or miaoli yields the full list; for example,
     * defaultCity "hsinchu" still returns all twelve keys.
     */
    public static String[] getCityArray() {
        String[] cityArray = taiwanCityArray;
        if (defaultCity.equals(TAIPEI)) {
            cityArray = taipeiCityArray;
        }
        else if (defaultCity.equals(TAOYUAN)) {
            cityArray = taoyuanCityArray;
        }
        else if (defaultCity.equals(MIAOLI)) {
            cityArray = miaoliCityArray;
        }
        return cityArray;
    }

    /**
     * True in exactly the four cases where getCityArray returns more than one key (twelve for
     * TAIWAN, two for the other three).
     */
    public static boolean defaultEnableCitySelector() {
        return defaultCity.equals(TAIWAN) ||
                defaultCity.equals(TAIPEI) ||
                defaultCity.equals(TAOYUAN) ||
                defaultCity.equals(MIAOLI);
    }

    private static final String[] taiwanCityLabelArray = {
            "雙北YouBike2.0",
            "新北YouBike1.0",
            "桃園YouBike2.0",
            "桃園YouBike1.0",
            "新竹YouBike2.0",
            "苗栗YouBike2.0",
            "苗栗YouBike1.0",
            "台中YouBike2.0",
            "嘉義YouBike2.0",
            "台南YouBike2.0",
            "高雄YouBike2.0",
            "屏東YouBike2.0"
    };
    private static final String[] taipeiCityLabelArray = {"雙北YouBike2.0", "新北YouBike1.0"};
    private static final String[] taoyuanCityLabelArray = {"桃園YouBike2.0", "桃園YouBike1.0"};
    private static final String[] miaoliCityLabelArray = {"苗栗YouBike2.0", "苗栗YouBike1.0"};

    /**
     * Looks up the position of city in getCityArray and returns the label at that position; an
     * unmatched key returns "". Example: with defaultCity TAOYUAN, "taoyuan_old" matches index 1
     * and gets the second taoyuan label. city must be non-null, since equals is called on it.
     */
    public static String getCityLabel(String city) {
        String[] cityLabelArray = taiwanCityLabelArray;
        int index;
        int i;
        String[] cityArray = getCityArray();
        // The label array must be picked by the same conditions as getCityArray, or the indexes
        // would point at the wrong labels.
        if (defaultCity.equals(TAIPEI)) {
            cityLabelArray = taipeiCityLabelArray;
        }
        else if (defaultCity.equals(TAOYUAN)) {
            cityLabelArray = taoyuanCityLabelArray;
        }
        else if (defaultCity.equals(MIAOLI)) {
            cityLabelArray = miaoliCityLabelArray;
        }
        index = -1;
        for (i=0; i<cityArray.length; i++) {
            if (city.equals(cityArray[i])) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            return cityLabelArray[index];
        }
        return "";
    }

    public static String getCurrentCityLabel() {
        return getCityLabel(currentCity);
    }

    /**
     * Persists at most one entry, the last queried city key.
     */
    private static final JieLocalData lastQueryCityLocalData = new JieLocalData("lastQueryCityV03.data");

    public static void updateLastQueryCity(String city) {
        // Clearing before inserting keeps the store at a single element, which getLastQueryCity
        // reads at index 0.
        lastQueryCityLocalData.clear();
        lastQueryCityLocalData.insert(city);
    }

    public static String getLastQueryCity() {
        // With nothing stored, this falls back to the first key of the current list, which is
        // TAIPEI under the TAIWAN default. A stored value is returned as-is and is not checked
        // against getCityArray.
        String lastQueryCity = getCityArray()[0];
        if (lastQueryCityLocalData.getDataList().size() > 0) {
            lastQueryCity = (String)lastQueryCityLocalData.getDataList().get(0);
        }
        return lastQueryCity;
    }

    /**
     * Every listed register city has its own case. Any other key, including the _old keys and
     * TAIWAN, falls to the default that shares the TAIPEI case and gets the Taipei entry.
     * Switching on a null string throws NullPointerException.
     */
    public static JieUbikeRegister getRegister(String city) {
        JieUbikeRegister register = new JieUbikeRegister();
        switch (city) {
            case TAIPEI:
            default:
                register.title = "雙北YouBike";
                register.desc = "會員開卡註冊/登入管理卡片";
                register.value = "註冊/登入";
                register.url = "https://www.youbike.com.tw/region/taipei/login/";
                break;
            case TAOYUAN:
                register.title = "桃園YouBike";
                register.desc = "會員開卡註冊/登入管理卡片";
                register.value = "註冊/登入";
                register.url = "https://www.youbike.com.tw/region/tycg/login/";
                break;
            case HSINCHU:
                register.title = "新竹YouBike";
                register.desc = "會員開卡註冊/登入管理卡片";
                register.value = "註冊/登入";
                register.url = "https://www.youbike.com.tw/region/hccg/login/";
                break;
            case MIAOLI:
                register.title = "苗栗YouBike";
                register.desc = "會員開卡註冊/登入管理卡片";
                register.value = "註冊/登入";
                register.url = "https://www.youbike.com.tw/region/miaoli/login/";
                break;
            case TAICHUNG:
                register.title = "台中YouBike";
                register.desc = "會員開卡註冊/登入管理卡片";
                register.value = "註冊/登入";
                register.url = "https://www.youbike.com.tw/region/i/login/";
                break;
            case CHIAYI:
                register.title = "嘉義YouBike";
                register.desc = "會員開卡註冊/登入管理卡片";
                register.value = "註冊/登入";
                register.url = "https://www.youbike.com.tw/region/chiayi/login/";
                break;
            case TAINAN:
                register.title = "台南YouBike";
                register.desc = "會員開卡註冊/登入管理卡片";
                register.value = "註冊/登入";
                register.url = "https://www.youbike.com.tw/region/tainan/login/";
                break;
            case KAOHSIUNG:
                register.title = "高雄YouBike";
                register.desc = "會員開卡註冊/登入管理卡片";
                register.value = "註冊/登入";
                register.url = "https://www.youbike.com.tw/region/kcg/login/";
                break;
            case PINGTUNG:
                register.title = "屏東YouBike";
                register.desc = "會員開卡註冊/登入管理卡片";
                register.value = "註冊/登入";
                register.url = "https://www.youbike.com.tw/region/pthg/login/";
                break;
        }
        return register;
    }

    /**
     * Completes the callback on the "lastLocation" event. A "changedLocation" event only stops
     * updates and does not complete the callback. A failure stops updates, completes the callback,
     * then logs the message.
     */
    public static void updateCurrentLocation(JieCallback callback) {
        JieLocationTools.getLocation(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                if (object.equals("lastLocation")) {
                    callback.onComplete();
                }
                else if (object.equals("changedLocation")) {
                    JieLocationTools.stopUpdate();
                }
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                JieLocationTools.stopUpdate();
                callback.onComplete();
                JiePrint.print(errorMessage);
            }
        });
    }

    /**
     * Sets JieLocationTools.userLocation to the named city location for defaultCity. TAIWAN, or
     * any key without a case, leaves userLocation as it was. The log line then reads
     * userLocation.name, so userLocation must already be non-null in that case.
     */
    public static void setDefaultLocation() {
        switch (defaultCity) {
            case JieUbikeCityDAO.TAIPEI:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("臺北市");
                break;
            case JieUbikeCityDAO.TAOYUAN:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("桃園市");
                break;
            case JieUbikeCityDAO.HSINCHU:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("新竹市");
                break;
            case JieUbikeCityDAO.MIAOLI:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("苗栗縣");
                break;
            case JieUbikeCityDAO.TAICHUNG:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("臺中市");
                break;
            case JieUbikeCityDAO.CHIAYI:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("嘉義市");
                break;
            case JieUbikeCityDAO.TAINAN:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("臺南市");
                break;
            case JieUbikeCityDAO.KAOHSIUNG:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("高雄市");
                break;
            case JieUbikeCityDAO.PINGTUNG:
                JieLocationTools.userLocation = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("屏東縣");
                break;
            default:
                break;
        }
        JiePrint.print("預設定位：" + JieLocationTools.userLocation.name);
    }

}
