/*
 * Shows a single registration-list body, titled with a prefix plus the register value that
 * JieUbikeCityDAO gives for its default city.
 */
package com.evsafen.ubike.activity;

import com.evsafen.ubike.content.JieUbikeRegisterListContent;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;

public class JieUbikeRegisterActivity extends JieUIActivity {

    private JieUbikeRegisterListContent registerListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        // The title uses defaultCity, not the currently selected city.
        setTitle("會員" + JieUbikeCityDAO.getRegister(JieUbikeCityDAO.defaultCity).value);

        this.registerListContent = new JieUbikeRegisterListContent();
        addBodyContent(this.registerListContent);
    }
}
