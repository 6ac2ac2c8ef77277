/*
 * Shows the user's favourite stops on top of the shared stop-list content, adding drag-to-reorder
 * and a delete mode. In delete mode each row becomes a red cancel entry. A tap asks for
 * confirmation, may show an interstitial ad, then removes the stop from stopList, the shown items
 * and the stored favourites together. Reordering keeps those same three in step by swapping the
 * same indices in each. checkDefault switches to an empty-state layout, with a link to the
 * nearby-stop screen, whenever stopList becomes empty.
 */
package com.evsafen.ubike.content;

import android.view.View;

import com.evsafen.ubike.activity.JieUbikeNearStopActivity;
import com.evsafen.ubike.data.JieUbikeFavoriteDAO;
import com.evsafen.ubike.vo.JieUbikeFaovrite;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

/**
 * UBike 最愛站點列表
 */
public class JieUbikeFavoriteListContent extends JieUbikeStopListContent {

    /**
     * Read by setItemViewHolder and clickItemViewHolder. Change it through enableDeleteMode so the
     * rows are redrawn.
     */
    public boolean isDeleteMode = false;

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        enableLongPressDrag(true);
    }

    @Override
    public void update() {
        super.update();
        // Runs after the parent refresh so the empty state follows the current size of stopList.
        checkDefault();
    }

    @Override
    protected void setUpAdItem() {
        if (stopList.size() > 0) {
            // For example, if getVisibleItemCount(80) returns 8, then seven or more stops get the
            // fixed banner, one to six stops get an appended ad row, and an empty list gets
            // neither here.
            if (stopList.size() >= activity.getVisibleItemCount(80) - 1) {
                //有廣告且剛好填滿畫面，則不插入一般廣告，而是使用固定Banner廣告
                if (activity.bodyBannerAdLayout.getVisibility() != View.VISIBLE) {
                    activity.enableBodyBannerAd();
                }
            } else {
                activity.disableBodyBannerAd();
                //啟用廣告
                addAdItem();
            }
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int index) {
        // Cleared before the parent binds the row, because a reused holder last drawn in delete
        // mode would otherwise keep its red tint.
        viewHolder.iconImageView.setColorFilter(null);
        super.setItemViewHolder(viewHolder, index);

        // The bike and park views hidden here are shown again in the else branch, since reused
        // rows carry their visibility over.
        if (isDeleteMode) {
            viewHolder.iconImageView.setImageResource(R.drawable.ic_cancel);
            viewHolder.iconImageView.setColorFilter(JieColor.red);
            bikeImageLayout.setVisibility(View.INVISIBLE);
            parkImageLayout.setVisibility(View.INVISIBLE);
            bikeTextView.setVisibility(View.INVISIBLE);
            parkTextView.setVisibility(View.INVISIBLE);
            viewHolder.valueTextView.setText("取消最愛");
            viewHolder.valueTextView.setVisibility(View.VISIBLE);
            viewHolder.setValueTextViewBackgroundColor(JieColor.red);
            viewHolder.arrowImageView.setVisibility(View.GONE);
        } else {
            bikeImageLayout.setVisibility(View.VISIBLE);
            parkImageLayout.setVisibility(View.VISIBLE);
            bikeTextView.setVisibility(View.VISIBLE);
            parkTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int index) {
        if (isDeleteMode) {
            final JieUbikeStop stop = (JieUbikeStop)getItem(index);
            final int position = index;

            // The row position travels through JiePassObject into each nested callback and is read
            // back with getObject(0).
            JieTips.show("『" + stop.name + "』\n確定要取消最愛站點嗎?", "取消最愛", JieColor.red, new JieCallback(position) {
                @Override
                public void onComplete(Object object, JiePassObject passObj) {
                    final int position = (int)passObj.getObject(0);

                    // When showInterstitialAd returns false, the favourite is cancelled at once.
                    // When it returns true, removal is left to the callback passed in.
                    if (!activity.showInterstitialAd(new JieCallback(position) {
                        @Override
                        public void onComplete(Object object, JiePassObject passObj) {
                            final int position = (int)passObj.getObject(0);
                            cancelFavorite(stop, position);
                        }
                    })) {
                        cancelFavorite(stop, position);
                    }
                }
            });
        } else {
            super.clickItemViewHolder(viewHolder, index);
        }
    }

    //取消最愛
    private void cancelFavorite(JieUbikeStop stop, int position) {
        JieUbikeFaovrite ubikeFaovrite = new JieUbikeFaovrite(stop);

        // The same position is removed from stopList, from the list items and from the DAO. This
        // keeps their indices aligned for later swaps and removals.
        stopList.remove(position);
        removeItem(position);
        // The DAO is given a favourite object built from the stop, not an index.
        JieUbikeFavoriteDAO.remove(ubikeFaovrite);

        refreshAllItems();

        JieTips.show("已取消最愛站點『" + ubikeFaovrite.name + "』", JieColor.orange);

        checkDefault();

        //回復預設按鈕顏色
        if (getItemListSize() == 0) {
            activity.updateToolbarMenuColor(1, JieColor.white);
        }
    }

    //確認預設顯示內容
    protected void checkDefault() {
        // Runs after every update and every cancel. The empty state is chosen by stopList, not by
        // the shown item count, and removeAllItems clears whatever rows remain.
        if (stopList.size() == 0) {
            //顯示默認內容
            removeAllItems();
            updateDefaultLayout(R.drawable.ic_favorite, "目前沒有最愛站點", "附近站點");

            enableDefaultLayoutDescButton(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObj) {
                    //直接導航至附近站點查詢
                    openActivity(JieUbikeNearStopActivity.class, false);
                    // Finishing this activity means that going back from the nearby-stop screen
                    // skips the empty favourites list.
                    activity.finish();
                }
            });

            showDefaultLayout();

            //使用固定廣告
            activity.enableBodyBannerAd(JieAdTools.TYPE_BANNER_NATIVE);
        } else {
            //關閉默認內容
            hideDefaultLayout();
        }
    }

    //切換刪除模式
    public void enableDeleteMode(boolean enable) {
        isDeleteMode = enable;

        refreshAllItems();

        // Leaving delete mode calls update, so the stop rows reload and the empty state is checked
        // again. Entering delete mode only redraws the rows.
        if (!isDeleteMode) {
            update();
        }
    }

    @Override
    protected void swapItemViewHolder(JieUIListItemViewHolder viewHolder1, JieUIListItemViewHolder viewHolder2, int index1, int index2) {
        super.swapItemViewHolder(viewHolder1, viewHolder2, index1, index2);
        // After the parent swaps the rows, the stored favourites and stopList are swapped at the
        // same indices, so all three orders stay equal.
        JieUbikeFavoriteDAO.swap(index1, index2);
        JieArrayListTools.swap(stopList, index1, index2);
    }
}
