/*
 * Lists stop search results. It reuses the parent's stop list and update flow, but changes the
 * empty-state message depending on whether a query was typed. It also moves ads into the list when
 * there are results, and draws simpler rows whose colours come from the stop type.
 */
package com.evsafen.ubike.content;

import android.view.View;

import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ubike.data.JieUbikeTypeDAO;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;

public class JieUbikeSearchStopListContent extends JieUbikeStopListContent {

    public String searchText = "";

    public void update() {
        if (stopList.size() > 0) {
            updateAllItems(stopList);
            hideDefaultLayout();
        } else {
            // An empty searchText means nothing has been searched yet, so the empty state invites
            // a search in the current city instead of reporting no matches.
            if (searchText.equals("")) {
                updateDefaultLayout(R.drawable.ic_place, JieUbikeCityDAO.getCurrentCityLabel(), "站點搜尋");
            } else {
                updateDefaultLayout(R.drawable.ic_search, "查無站點", "請輸入其他搜尋關鍵字");
            }
            showDefaultLayout();
        }
        // Runs after both branches, so ad placement always follows the stop count from update().
        setUpAdItem();
    }

    protected void setUpAdItem() {
        if (stopList.size() > 0) {
            // With one stop a single ad row is appended. With more, ads are inserted at repeating
            // positions and all rows are then refreshed. Either way, the body banner is turned
            // off.
            if (stopList.size() == 1) {
                addAdItem();
            } else {
                insertRepeatAdItem();
                refreshAllItems();
            }

            activity.disableBodyBannerAd();
        } else {
            // With no stops there are no list ads, so the native banner type is enabled instead.
            activity.enableBodyBannerAd(JieAdTools.TYPE_BANNER_NATIVE);
        }
    }

    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        JieUbikeStop stop = (JieUbikeStop) getItem(position);

        // 圖示
        if (stop.type.equals(JieUbikeTypeDAO.YOUBIKE2)) {
            holder.tagTextView.setVisibility(View.VISIBLE);
            holder.tagTextView.setText("2.0");
        } else {
            holder.tagTextView.setVisibility(View.GONE);
        }
        holder.iconImageView.setImageResource(R.drawable.ic_place);
        holder.iconImageView.setColorFilter(JieUbikeTypeDAO.getTypeColor(stop.type));

        // 標題
        holder.titleTextView.setText(stop.name);

        // 內容
        holder.descTextView.setText(JieLocationTools.getDistanceAndWalkTimeString(stop.distance));

        // 數值
        holder.valueTextView.setText(stop.type.replace("2.0", ""));
        // The badge text is the type with every "2.0" substring removed, while its colour, like
        // the icon's, comes from the full type string.
        holder.setValueTextViewBackgroundColor(JieUbikeTypeDAO.getTypeColor(stop.type));
    }
}
