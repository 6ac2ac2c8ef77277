/*
 * Builds the header above a list of nearby stops where a bike can be rented or returned. It shows
 * a place icon, the name of nearLocation and a fixed hint line. The icon and the title both open
 * the stop map for that same location.
 */
package com.evsafen.ubike.content;

import android.view.View;

import com.evsafen.ubike.activity.JieUbikeMapActivity;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIHeaderContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * 附近可借/還車站點 Header Content
 */
public class JieUbikeAroundStopHeaderContent extends JieUIHeaderContent {

    /**
     * Must be set before initView runs, because initView reads its name and both click handlers
     * hand it on to the map activity.
     */
    public JieLocation nearLocation = null;

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        headerIconImageView.setColorFilter(JieColor.white);
        headerIconImageView.setImageResource(R.drawable.ic_place);
        headerTitleTextView.setText(nearLocation.name);
        headerDescTextView.setText("▼ 附近可租借/還車站點列表");

        //add Icon Click
        addClickListener(headerIconImageView, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObj) {
                openMapActivity();
            }
        });

        //add Title Click
        addClickListener(headerTitleTextView, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObj) {
                openMapActivity();
            }
        });
    }

    //打開站點地圖
    private void openMapActivity() {
        // Passes nearLocation itself as the activity argument, so the map opens on the place named
        // in the title.
        openActivity(JieUbikeMapActivity.class, nearLocation);
    }
}
