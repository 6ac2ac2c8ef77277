package com.evsafen.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.content.JieUIMainListContent;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * Route planning from the device's location to the place handed over (pass object 0), one row per
 * way of travel opening Google Maps' directions; with no place, Maps asks for the destination.
 */
public class JieUIDirectionsActivity extends JieUIActivity
{

    private JieLocation toLocation = null;

    @Override
    protected void initView(JiePassObject passObject)
    {
        super.initView(passObject);
        setTitle("騎行路線規劃");
        toLocation = (JieLocation) passObject.getObject(0);
        showLoading();
        JieLocationTools.getLocation(new JieResponse()
        {
            @Override
            public void onSuccess(Object result, JiePassObject passObject)
            {
                if (result.equals("lastLocation"))
                {
                    addRoutes(JieLocationTools.userLocation);
                }
                else
                {
                    JieLocationTools.stopUpdate();
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject)
            {
                addRoutes(JieLocationTools.userLocation);
            }
        });
    }

    private void addRoutes(final JieLocation fromLocation)
    {
        closeLoading();
        addHeaderContent(new JieUIContent()
        {
            @Override
            protected int getContentViewSource()
            {
                return R.layout.jie_ui_layout_query_from_to;
            }

            @Override
            protected void initView(View contentView)
            {
                super.initView(contentView);
                ((TextView) contentView.findViewById(R.id.fromTextView)).setText(fromLocation.name);
                ((TextView) contentView.findViewById(R.id.toTextView)).setText(toLocation == null ? "請在地圖上選擇目的地" : toLocation.name);
            }
        });
        String url = "https://www.google.com/maps/dir/?api=1&origin=" + fromLocation.lat + "," + fromLocation.lng;
        if (toLocation != null)
        {
            url += "&destination=" + toLocation.lat + "," + toLocation.lng;
        }
        final String routeURL = url + "&travelmode=";
        addBodyContent(new JieUIMainListContent()
        {
            @Override
            protected void initView(View contentView)
            {
                super.initView(contentView);
                addMenu("url", "騎單車", "單車騎行路線", routeURL + "bicycling", "", R.drawable.ic_bike, JieColor.green);
                addMenu("url", "步行", "步行路線", routeURL + "walking", "", R.drawable.ic_walk, JieColor.cyan);
                addMenu("url", "大眾運輸", "公車、捷運與火車路線", routeURL + "transit", "", R.drawable.ic_bus, JieColor.blue);
            }
        });
    }

}
