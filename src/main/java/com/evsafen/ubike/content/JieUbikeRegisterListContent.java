/*
 * Lists each city in JieUbikeCityDAO.registerCityArray, showing that city's registration title,
 * description and value in its type colour, and opens the city's registration URL on tap. One ad
 * row is placed at random: half the time it is appended at the end, otherwise it is inserted at
 * row 0 or row 2 with equal odds. A native ad in the last row gets enableBottimMedia.
 */
package com.evsafen.ubike.content;

import android.view.View;

import com.evsafen.ubike.R;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ubike.data.JieUbikeTypeDAO;
import com.evsafen.ubike.vo.JieUbikeRegister;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

/**
 * UBike 會員註冊列表
 */
public class JieUbikeRegisterListContent extends JieUIListContent {
	@Override
	protected void initView(View contentView) {
		super.initView(contentView);

        addAllItems(JieArrayListTools.arrayToList(JieUbikeCityDAO.registerCityArray));
        // Overall odds: 25% row 0, 25% row 2, 50% appended at the end.
        if (JieRandomTools.getHalFProbability()) {
            //50%機率插入廣告至第0或第2列
            if (JieRandomTools.getHalFProbability()) {
                insertAdItem(0);
            } else {
                insertAdItem(2);
            }
        } else {
            //50%機率加入廣告
            addAdItem();
        }
	}
	
	@Override
	protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int index) {
        String city = getItem(index).toString();
		JieUbikeRegister register = JieUbikeCityDAO.getRegister(city);
        // The register record and the colour label come from the same city key, so the row text
        // and its colour match one city.
        String cityLabel = JieUbikeCityDAO.getCityLabel(city);

        viewHolder.iconImageView.setImageResource(R.drawable.ic_person);
        viewHolder.iconImageView.setColorFilter(JieUbikeTypeDAO.getTypeColor(cityLabel));
        viewHolder.titleTextView.setText(register.title);
        viewHolder.descTextView.setText(register.desc);
        viewHolder.valueTextView.setText(register.value);
        viewHolder.setValueTextViewBackgroundColor(JieUbikeTypeDAO.getTypeColor(cityLabel));
	}
	
	@Override
	protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int index) {
        String city = getItem(index).toString();
		// Tapping opens the URL outside the list; nothing here changes list state.
		JieUbikeRegister register = JieUbikeCityDAO.getRegister(city);

        //打開會員註冊網址
        EvsaFenTools.openURL(register.url);
	}
	
	@Override
	protected void setNativeAdViewHolder(JieUINativeAdViewHolder viewHolder, int index) {
		super.setNativeAdViewHolder(viewHolder, index);

        // Only an ad in the final row gets the bottom media, which covers the appended case.
        if (index == getItemListSize() - 1) {
            //最後一筆廣告
            viewHolder.enableBottimMedia();
        }
	}
}
