/*
 * Status footer that shows the label of the currently selected city and turns its value text into
 * a button that opens JieUbikeCityActivity to switch rental system. The label is read once in the
 * constructor, so it changes only when a new footer is built.
 */
package com.evsafen.ubike.view;

import android.widget.LinearLayout;

import com.evsafen.ubike.activity.JieUbikeCityActivity;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIStatusFooter;

public class JieUbikeCitySelectorStatusFooter extends JieUIStatusFooter {
    public JieUbikeCitySelectorStatusFooter(final JieUIActivity activity, LinearLayout linearLayout) {
        super(activity, linearLayout);

        descTextView.setText("目前查詢：" + JieUbikeCityDAO.getCurrentCityLabel());
        valueTextView.setText("     按此切換租借系統     ");
        enableValueButton(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                activity.openActivity(JieUbikeCityActivity.class);
            }
        });
    }
}
