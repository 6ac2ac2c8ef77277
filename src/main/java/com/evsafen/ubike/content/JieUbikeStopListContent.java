/*
 * Base list of bike stops that subclasses extend. update() binds every stop in stopList, or shows
 * an empty state whose button opens stop search. Each row shows a type tag, marker icon, name,
 * distance text, and borrowable and parkable counts, where -1 marks a count not yet loaded.
 * Subclasses override setUpAdItem to change ad placement, and tapping a row opens the detail
 * screen for that stop.
 */
package com.evsafen.ubike.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsafen.ubike.R;
import com.evsafen.ubike.activity.JieUbikeSearchStopActivity;
import com.evsafen.ubike.activity.JieUbikeStopDetailActivity;
import com.evsafen.ubike.data.JieUbikeTypeDAO;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieUbikeStopListContent extends JieUIListContent {

    protected RelativeLayout bikeImageLayout = null;
    protected RelativeLayout parkImageLayout = null;
    protected TextView bikeTextView = null;
    protected TextView parkTextView = null;
    /**
     * Filled by the caller before update(); its size alone decides between the list and the empty
     * state.
     */
    public ArrayList<JieUbikeStop> stopList = new ArrayList<>();
    /**
     * When null, rows show a plain distance. When set, distances are labelled relative to this
     * location's name, and a stop with the same name is marked as the starting stop.
     */
    public JieLocation nearLocation = null;

    protected int getItemViewSource() {
        return R.layout.jie_ubike_layout_stop_list_item;
    }

    protected void initView(View root) {
        super.initView(root);

        // Until the first update(), the default layout shows a loading message.
        updateDefaultLayout(com.evsafen.ui.R.drawable.ic_place, "正在載入站點中", "請稍候");
        showDefaultLayout(false);
    }

    public void update() {
        if (stopList.size() > 0) {
            updateAllItems(stopList);
            hideDefaultLayout();
        } else {
            updateDefaultLayout(com.evsafen.ui.R.drawable.ic_place, "目前附近查無站點", "站點搜尋");
            // In the empty state, the description button sends the user to stop search.
            enableDefaultLayoutDescButton(new JieCallback() {
                @Override
                public void onComplete(Object caller, JiePassObject passObject) {
                    activity.openActivity(JieUbikeSearchStopActivity.class);
                }
            });
            showDefaultLayout();
        }
        setUpAdItem();
    }

    protected void setUpAdItem() {
        // Default ad placement is the body banner whatever the list size; subclasses override
        // this.
        activity.enableBodyBannerAd();
    }

    protected void setItemViewHolder(JieUIListItemViewHolder itemHolder, int position) {
        final JieUbikeStop stop = (JieUbikeStop) getItem(position);

        // 圖示
        if (stop.type.equals(JieUbikeTypeDAO.YOUBIKE2)) {
            itemHolder.tagTextView.setVisibility(View.VISIBLE);
            itemHolder.tagTextView.setText("2.0");
            if (stop.availableESpaces > 0) {
                itemHolder.tagTextView.setText("2.0E");
            }
        } else {
            itemHolder.tagTextView.setVisibility(View.GONE);
        }
        itemHolder.iconImageView.setImageResource(stop.getMarkerDrawableResourseId());

        // 標題
        itemHolder.titleTextView.setText(stop.name);

        // 內容
        if (nearLocation == null) {
            itemHolder.descTextView.setText(JieLocationTools.getDistanceAndWalkTimeString(stop.distance));
        } else if (stop.name.equals(nearLocation.name)) {
            itemHolder.descTextView.setText("出發站點");
        } else {
            // Shows the origin's name on one line, with distance and walk time on the next.
            itemHolder.descTextView.setText("距離" + nearLocation.name + "\n" + JieLocationTools.getDistanceAndWalkTimeString(stop.distance));
        }

        // 數值
        RelativeLayout valueLayout = itemHolder.itemView.findViewById(R.id.valueLayout);
        // 可借車
        bikeImageLayout = valueLayout.findViewById(R.id.bikeImageLayout);
        bikeImageLayout.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(5), JieColor.orangeDark));
        ((ImageView) bikeImageLayout.findViewById(com.evsafen.ui.R.id.imageView)).setImageResource(com.evsafen.ui.R.drawable.ic_bike);
        // 可停車
        parkImageLayout = valueLayout.findViewById(R.id.parkImageLayout);
        parkImageLayout.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(5), JieColor.yellowDark));
        ((ImageView) parkImageLayout.findViewById(com.evsafen.ui.R.id.imageView)).setImageResource(R.drawable.ubike_park);

        JieTextViewTools.setBlod(bikeTextView = valueLayout.findViewById(R.id.bikeTextView));
        // A count of -1 shows a grey loading label. Any other value is shown in dark grey; for
        // example, 7 appears after the borrow label as 7.
        if (stop.availableSpaces == -1) {
            bikeTextView.setText("   載入中");
            bikeTextView.setTextColor(JieColor.gray);
        } else {
            bikeTextView.setText("可借：" + stop.availableSpaces);
            bikeTextView.setTextColor(JieColor.grayDark);
        }

        JieTextViewTools.setBlod(parkTextView = valueLayout.findViewById(R.id.parkTextView));
        // Same -1 rule as the borrowable count, applied to emptySpaces.
        if (stop.emptySpaces == -1) {
            parkTextView.setText("   載入中");
            parkTextView.setTextColor(JieColor.gray);
        } else {
            parkTextView.setText("可停：" + stop.emptySpaces);
            parkTextView.setTextColor(JieColor.grayDark);
        }

        // The standard value badge is hidden but keeps its space (INVISIBLE, not GONE), and the
        // arrow is shown.
        itemHolder.valueTextView.setVisibility(View.INVISIBLE);
        itemHolder.arrowImageView.setVisibility(View.VISIBLE);
    }

    protected void clickItemViewHolder(JieUIListItemViewHolder itemHolder, int position) {
        JieUbikeStop stop = (JieUbikeStop) getItem(position);
        // The tapped stop object itself is handed to the detail activity.
        activity.openActivity(JieUbikeStopDetailActivity.class, stop);

    }
}
