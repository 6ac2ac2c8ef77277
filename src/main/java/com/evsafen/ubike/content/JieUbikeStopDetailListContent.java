/*
 * Builds the action list under a stop's detail header. It has four fixed rows, tagged with the
 * Integers 0 to 3: stop map, route planning, nearby stops, and navigation/services. initView
 * builds the rows once and picks one of three random ad placements; update() only redraws them.
 * setItemViewHolder and clickItemViewHolder both switch on the row tag, so a new row needs a case
 * in each. stop must be set before any row is bound or clicked.
 */
package com.evsafen.ubike.content;

import android.view.View;

import com.evsafen.ubike.activity.JieUbikeAroundStopActivity;
import com.evsafen.ubike.activity.JieUbikeMapActivity;
import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.data.JieUbikeTypeDAO;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLayoutTools;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieLocation;

public class JieUbikeStopDetailListContent extends JieUIListContent {

    public JieUbikeStop stop = null;

    protected void initView(View root) {
        super.initView(root);

        addItem(0); // 站點地圖
        addItem(1); // 路線規劃
        addItem(2); // 附近站點
        addItem(3); // 導航/街景與周邊服務

        // The first branch inserts an ad, the second appends one at the end, and any other value
        // falls back to the body banner.
        int adInt = JieRandomTools.getRandomInt(0, 3);
        if (adInt == 0) {
            // A second random value chooses the position at which the ad is inserted among the
            // rows.
            insertAdItem(JieRandomTools.getRandomInt(0, 3));
        } else if (adInt == 1) {
            addAdItem();
        } else {
            activity.enableBodyBannerAd();
        }
    }

    public void update() {
        // Rows are not rebuilt; the existing ones are redrawn so they show the current stop.
        refreshAllItems();
    }

    protected void setItemViewHolder(JieUIListItemViewHolder itemHolder, int position) {
        // Holders are reused, so visibility, background and colour filter are reset before each
        // case. Cases 1 to 3 then set their own filter, and cases 2 and 3 hide the description
        // again.
        itemHolder.descTextView.setVisibility(View.VISIBLE);
        itemHolder.iconImageView.setBackground(null);
        itemHolder.iconImageView.setColorFilter(null);

        // The row's tag, not its adapter position, picks the content, so an inserted ad does not
        // change which row shows what.
        switch ((Integer) getItem(position)) {
            case 0:
                // Stops of the YOUBIKE2 type get a "2.0" tag, which becomes "2.0E" when
                // availableESpaces is above zero.
                if (stop.type.equals(JieUbikeTypeDAO.YOUBIKE2)) {
                    itemHolder.tagTextView.setVisibility(View.VISIBLE);
                    JieLayoutTools.updateWith(itemHolder.tagTextView, 25);
                    itemHolder.tagTextView.setText("2.0");
                    if (stop.availableESpaces > 0) {
                        itemHolder.tagTextView.setText("2.0E");
                    }
                } else {
                    itemHolder.tagTextView.setVisibility(View.GONE);
                }
                itemHolder.enableDescTextViewAutoSize();
                itemHolder.titleTextView.setText(stop.name);
                itemHolder.iconImageView.setImageResource(stop.getMarkerDrawableResourseId());
                itemHolder.descTextView.setText(stop.address);
                itemHolder.valueTextView.setText("站點地圖");
                itemHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
                break;
            case 1:
                itemHolder.titleTextView.setText("距離您" + JieLocationTools.getDistanceString(stop.distance));
                itemHolder.iconImageView.setImageResource(R.drawable.ic_walk);
                itemHolder.iconImageView.setColorFilter(JieColor.green);
                // Walking time is shown only for distances up to 10 km; farther stops hide the
                // description row.
                if (stop.distance <= 10) {
                    itemHolder.descTextView.setText(JieLocationTools.getWalkTimeString(stop.distance));
                } else {
                    itemHolder.descTextView.setVisibility(View.GONE);
                }
                itemHolder.valueTextView.setText("路線規劃");
                itemHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
                break;
            case 2:
                itemHolder.titleTextView.setText("附近還車站點查詢");
                itemHolder.iconImageView.setImageResource(R.drawable.ic_place);
                itemHolder.iconImageView.setColorFilter(JieColor.yellowDark);
                itemHolder.descTextView.setVisibility(View.GONE);
                itemHolder.valueTextView.setText("站點列表");
                itemHolder.setValueTextViewBackgroundColor(JieColor.cyan);
                break;
            case 3:
                itemHolder.titleTextView.setText("導航/街景與周邊服務");
                itemHolder.iconImageView.setImageResource(R.drawable.ic_directions);
                itemHolder.iconImageView.setColorFilter(JieColor.purple);
                itemHolder.descTextView.setVisibility(View.GONE);
                itemHolder.valueTextView.setText("開啟服務");
                itemHolder.setValueTextViewBackgroundColor(JieColor.cyan);
                break;
        }
    }

    protected void clickItemViewHolder(JieUIListItemViewHolder itemHolder, int position) {
        // The location is computed once per click and passed to whichever activity the row opens.
        // Rows 1 and 3 open the same nearby activity with the same location.
        JieLocation location = JieUbikeStopDAO.getStopLocation(stop);

        switch ((Integer) getItem(position)) {
            case 0:
                openActivity(JieUbikeMapActivity.class, location);
                break;
            case 1:
                openActivity(JieUINearbyActivity.class, location);
                break;
            case 2:
                openActivity(JieUbikeAroundStopActivity.class, location);
                break;
            case 3:
                openActivity(JieUINearbyActivity.class, location);
                break;
        }
    }

    protected void setNativeAdViewHolder(JieUINativeAdViewHolder adViewHolder, int position) {
        super.setNativeAdViewHolder(adViewHolder, position);
        // Only an ad in the last row, as placed by addAdItem, gets the bottom media layout.
        if (position == getItemListSize() - 1) {
            adViewHolder.enableBottimMedia();
        }
    }
}
