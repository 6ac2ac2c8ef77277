/*
 * Shows the user's favourite bike-share stops as a list and keeps it refreshed. Once the body
 * content is attached, the stored favourites are shown at once, the timer and optional
 * city-selector bars are built, and a full stop list is fetched. Each fetched list goes through
 * JieUbikeFavoriteDAO.updateFavoriteStopList before it is shown. A successful fetch starts a
 * timer, and each timer success updates the list and arms the timer again. Delete mode pauses that
 * timer and hides the footer, and leaving it reloads everything; onStop and back press stop the
 * timer, and onResume reloads when the timer footer reports isOnResume.
 */
package com.evsafen.ubike.activity;

import android.view.View;

import com.evsafen.ubike.content.JieUbikeFavoriteListContent;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ubike.data.JieUbikeFavoriteDAO;
import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.view.JieUbikeCitySelectorStatusFooter;
import com.evsafen.ubike.view.JieUbikeUpdateTimerStatusFooter;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieUbikeFavoriteActivity extends JieUIActivity {

    /**
     * Created in initView; its stopList starts as the stored favourites and is replaced by each
     * refreshed list.
     */
    private JieUbikeFavoriteListContent favoriteListContent = null;
    /**
     * Null until the body content completes; getStopList, startUpdate and changeDeleteMode use it
     * without a check, while the lifecycle methods check for null first.
     */
    private JieUbikeUpdateTimerStatusFooter ubikeUpdateTimerStatusFooter = null;

    /**
     * Decides whether the city-selector header bar is built; it is false whenever the activity was
     * opened with an object at index 0.
     */
    private boolean enableCitySelector = true;
    private JieUbikeCitySelectorStatusFooter citySelectorStatusFooter = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        loadInterstitialAd();
        setTitle("最愛站點");
        // Any object passed at index 0 overrides the DAO default and turns the selector off.
        enableCitySelector = JieUbikeCityDAO.defaultEnableCitySelector();
        if(passObject.getObject(0) != null){
            enableCitySelector = false;
        }
        favoriteListContent = new JieUbikeFavoriteListContent();
        addBodyContent(favoriteListContent);
        // Runs after the body content is attached. The order matters because getStopList and
        // startUpdate use the timer footer that is built just before the fetch.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                // Saved favourites are shown immediately so the list is not empty while the live
                // data loads.
                favoriteListContent.stopList = JieUbikeFavoriteDAO.getFavoriteStopList();
                favoriteListContent.update();
                setUpUbikeUpdateTimerStatusFooter();
                setUpCitySelectorStatusFooter();
                getStopList();
            }
        });
    }

    private void setUpUbikeUpdateTimerStatusFooter(){
        ubikeUpdateTimerStatusFooter = new JieUbikeUpdateTimerStatusFooter(JieUbikeFavoriteActivity.this);
        // The footer area stays hidden until the first fetch succeeds.
        footerLayout.setVisibility(View.GONE);
    }

    private void setUpCitySelectorStatusFooter(){
        if(enableCitySelector){
            // A header of height 30 holds the city selector; it stays hidden until a fetch
            // finishes.
            enableHeaderLayout(30);
            citySelectorStatusFooter = new JieUbikeCitySelectorStatusFooter(this, headerLayout);
            citySelectorStatusFooter.statusFooterLayout.setBackgroundColor(JieColor.primaryDark);
            headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);
        // An object at index 0 in the returned data is the chosen city code. It becomes the
        // current city, and the header label is refreshed to match.
        if(passObject.getObject(0) != null){
            JieUbikeCityDAO.currentCity = passObject.getString(0);
            citySelectorStatusFooter.descTextView.setText("目前查詢：" + JieUbikeCityDAO.getCurrentCityLabel());
        }
    }

    /**
     * Loads the full stop list and shows a loading placeholder meanwhile. On success the header
     * and footer come back, the list is filtered through the favourites DAO, the footer shows the
     * first stop's update time, and periodic refresh starts. On failure the placeholder becomes an
     * error with a retry button that calls this method again, and the footer stays hidden.
     */
    private void getStopList(){
        showLoading();
        if(headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
        footerLayout.setVisibility(View.GONE);
        favoriteListContent.disableDefaultLayoutDescButton();
        favoriteListContent.updateDefaultLayout(R.drawable.ic_place, "正在載入站點中", "請稍候");
        favoriteListContent.showDefaultLayout();
        JieUbikeStopDAO.getStopList(new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                closeLoading();
                if(headerLayout != null) {
                    headerLayout.setVisibility(View.VISIBLE);
                }
                footerLayout.setVisibility(View.VISIBLE);
                ArrayList<JieUbikeStop> newStopList = (ArrayList<JieUbikeStop>) result;
                newStopList = JieUbikeFavoriteDAO.updateFavoriteStopList(newStopList);
                // An empty result leaves the last update time unchanged instead of reading index
                // 0.
                if(newStopList.size() > 0){
                    String updateTime = newStopList.get(0).updateTime;
                    ubikeUpdateTimerStatusFooter.updateLastUpdateTime(updateTime);
                }
                update(newStopList);
                startUpdate();
            }
            @Override
            public void onFailure(String message, JiePassObject passObject) {
                closeLoading();
                if(headerLayout != null) {
                    headerLayout.setVisibility(View.VISIBLE);
                }
                favoriteListContent.showErrorDefaultLayout(message, "按此重試");
                favoriteListContent.enableDefaultLayoutDescButton(new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject passObject) {
                        getStopList();
                    }
                });
            }
        });
    }

    /**
     * Starts one timer cycle only when at least one favourite is shown. Each successful cycle
     * updates the list and calls this method again, so refresh continues until the timer is
     * stopped. With no favourites the footer is made INVISIBLE, so it keeps its space.
     */
    private void startUpdate(){
        if(favoriteListContent.stopList.size() > 0){
            ubikeUpdateTimerStatusFooter.statusFooterLayout.setVisibility(View.VISIBLE);
            ubikeUpdateTimerStatusFooter.startTimer(new JieResponse() {
                @Override
                public void onSuccess(Object result, JiePassObject passObject) {
                    ArrayList<JieUbikeStop> newStopList = (ArrayList<JieUbikeStop>) result;
                    update(newStopList);
                    if (ubikeUpdateTimerStatusFooter != null) {
                        startUpdate();
                    }
                }
                @Override
                public void onFailure(String message, JiePassObject passObject) {
                    // A failed cycle does not arm the timer again; the error layout stays until
                    // the list is reloaded.
                    favoriteListContent.showErrorDefaultLayout("動態載入失敗", "請按下方按鍵重試");
                }
            });
        }else {
            ubikeUpdateTimerStatusFooter.statusFooterLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every list that reaches the content passes through updateFavoriteStopList here, including
     * the lists that come from the timer.
     */
    private void update(ArrayList<JieUbikeStop> newStopList){
        newStopList = JieUbikeFavoriteDAO.updateFavoriteStopList(newStopList);
        favoriteListContent.stopList = newStopList;
        favoriteListContent.update();
    }

    @Override
    protected void addToolbarMenu(){
        super.addToolbarMenu();
        addToolbarMenu("排序最愛站點", R.drawable.ic_up_down_arrows);
        addToolbarMenu("取消最愛站點", R.drawable.ic_delete);
    }

    @Override
    protected void clickToolbarMenu(int position, String label) {
        super.clickToolbarMenu(position, label);
        // Menu items are matched by their label text, so these strings must equal the ones given
        // to addToolbarMenu.
        if(label.equals("排序最愛站點")){
            JieTips.show("排序最愛站點\n長按上下拖拉即可排序站點");
        }else if(label.equals("取消最愛站點")){
            if(favoriteListContent != null){
                // Delete mode is offered only when at least one favourite is shown.
                if(favoriteListContent.stopList.size() > 0) {
                    changeDeleteMode();
                }else {
                    JieTips.show("目前沒有最愛站點", JieColor.orange);
                }
            }
        }
    }

    /**
     * Toggles delete mode. Entering it stops the timer, hides the footer and tints the toolbar
     * item at index 1. Leaving it restores that colour and reloads the stop list, which restarts
     * the timer.
     */
    private void changeDeleteMode(){
        if(favoriteListContent.isDeleteMode){
            footerLayout.setVisibility(View.VISIBLE);
            favoriteListContent.enableDeleteMode(false);
            updateToolbarMenuColor(1, JieColor.white);
            getStopList();
        }else {
            JieTips.show("請選擇您要取消的最愛站點", JieColor.orange);
            footerLayout.setVisibility(View.GONE);
            favoriteListContent.enableDeleteMode(true);
            updateToolbarMenuColor(1, JieColor.primaryDark);
            ubikeUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder bannerAdViewHolder){
        super.setBodyBannerAdViewHolder(bannerAdViewHolder);
        // With no favourites, the banner ad is given top media.
        if(favoriteListContent.stopList.size() == 0) {
            bannerAdViewHolder.enableTopMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the timer footer exists and reports isOnResume.
        if(ubikeUpdateTimerStatusFooter != null && ubikeUpdateTimerStatusFooter.isOnResume) {
            getStopList();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the refresh timer so that it does not keep firing after the activity is stopped.
        if(ubikeUpdateTimerStatusFooter != null) {
            ubikeUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(ubikeUpdateTimerStatusFooter != null) {
            ubikeUpdateTimerStatusFooter.stop();
        }
    }
}
