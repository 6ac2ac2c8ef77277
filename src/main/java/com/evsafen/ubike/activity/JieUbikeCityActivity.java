/*
 * Screen for choosing a bike rental system from a list of cities, which can also receive a
 * location to query.
 */
package com.evsafen.ubike.activity;

import com.evsafen.ubike.content.JieUbikeCityListContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieUbikeCityActivity extends JieUIActivity {

    private JieUbikeCityListContent cityListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        setTitle("請選擇租借系統");
        cityListContent = new JieUbikeCityListContent();
        addBodyContent(cityListContent);
        // The completion callback is empty, so nothing further runs once the list content is
        // ready.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
            }
        });
        // Only a JieLocation in the first pass object is passed to the list as its query location;
        // any other value is ignored.
        if (passObject.getObject(0) != null) {
            if (passObject.getObject(0) instanceof JieLocation) {
                cityListContent.openQuerylocation = (JieLocation) passObject.getObject(0);
            }
        }
    }
}
