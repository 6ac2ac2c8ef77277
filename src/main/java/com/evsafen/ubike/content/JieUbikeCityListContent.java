/*
 * Lists the bike-share cities from JieUbikeCityDAO, each row tinted with its system type colour
 * and labelled as a system switch. A tap records the city as the last query. What happens next
 * depends on openQuerylocation: when it is set, the city becomes current and the around-stop list
 * opens for that location. When it is null, the city is returned to the calling activity.
 */
package com.evsafen.ubike.content;

import android.view.View;

import com.evsafen.ubike.activity.JieUbikeAroundStopActivity;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ubike.data.JieUbikeTypeDAO;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieLocation;

/**
 * UBike 站點城市列表
 */
public class JieUbikeCityListContent extends JieUIListContent {

    /**
     * Null means the list was opened only to switch city. Non-null means it came from the
     * nearby-stop flow and holds the location to query.
     */
    public JieLocation openQuerylocation = null;

	@Override
	protected void initView(View contentView) {
		super.initView(contentView);

        addAllItems(JieArrayListTools.arrayToList(JieUbikeCityDAO.getCityArray()));

        // Each build uses exactly one ad form, picked at random: the body banner or a repeating ad
        // row.
        if (JieRandomTools.getHalFProbability()) {
            //50%機率插入 Banner
            activity.enableBodyBannerAd();
        } else {
            //50%機率插入 Ad Row
            insertRepeatAdItem();
        }
	}

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int index) {
        String city = getItem(index).toString();
        String cityLabel = JieUbikeCityDAO.getCityLabel(city);

        viewHolder.iconImageView.setImageResource(R.drawable.ic_place);
        // The colour is looked up by the city label, not the city key, so the icon and the value
        // background share one type colour.
        viewHolder.iconImageView.setColorFilter(JieUbikeTypeDAO.getTypeColor(cityLabel));
        viewHolder.titleTextView.setText(cityLabel);
        viewHolder.descTextView.setVisibility(View.GONE);
        viewHolder.valueTextView.setText("切換系統");
        viewHolder.setValueTextViewBackgroundColor(JieUbikeTypeDAO.getTypeColor(cityLabel));
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int index) {
        String city = getItem(index).toString();

        //記錄最後一次查詢的城市
        JieUbikeCityDAO.updateLastQueryCity(city);

        if (openQuerylocation != null) {
            //[附近站點」服務進入
            JieUbikeCityDAO.currentCity = city;
            // The chosen city goes into the shared static JieUbikeCityDAO.currentCity; only the
            // location is handed to the next activity.
            activity.openActivity(JieUbikeAroundStopActivity.class, openQuerylocation);
        } else {
            //僅切換城市
            activity.returnActivity(city);
        }
    }
}
