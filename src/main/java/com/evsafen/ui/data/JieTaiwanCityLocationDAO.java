package com.evsafen.ui.data;

import com.evsafen.ui.vo.JieLocation;

/**
 * The centre (city or county hall) of Taiwan's cities served by the app.
 */
public class JieTaiwanCityLocationDAO
{

    /**
     * names and locations go by index: the i-th {latitude, longitude} belongs to the i-th name, so
     * add or remove both together.
     */
    private static final String[] names = {"臺北市", "桃園市", "新竹市", "苗栗縣", "臺中市", "嘉義市", "臺南市", "高雄市", "屏東縣"};
    private static final double[][] locations = {
            {25.0375, 121.5637},
            {24.9936, 121.3010},
            {24.8066, 120.9686},
            {24.5650, 120.8205},
            {24.1618, 120.6469},
            {23.4815, 120.4539},
            {22.9921, 120.1851},
            {22.6208, 120.3125},
            {22.6831, 120.4880}
    };

    /**
     * A new location each call, or null for a name not listed.
     */
    public static JieLocation getTaiwanCityLocationByName(String name)
    {
        for (int i = 0; i < names.length; i++)
        {
            // An exact string match, with no trimming and no other spelling tried.
            if (names[i].equals(name))
            {
                return new JieLocation(name, locations[i][0], locations[i][1]);
            }
        }
        return null;
    }

}
