/*
 * Lists bike stops around a location passed in as the first pass object, with a header block above
 * the list and a status footer that shows the last update time and refreshes on a timer. Nothing
 * is built until the body content reports completion; only then is the footer created, the current
 * location updated, and the first load started. Each load keeps the stops near the location, adds
 * a distance to each, sorts them, and hands them to the list content. After a successful load the
 * footer timer keeps delivering fresh lists, and stopping or leaving the screen halts it.
 */
package com.evsafen.ubike.activity;

import com.evsafen.ubike.content.JieUbikeAroundStopHeaderContent;
import com.evsafen.ubike.content.JieUbikeStopListContent;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.view.JieUbikeUpdateTimerStatusFooter;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.activity.JieUIHotelSiteActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieUbikeAroundStopActivity extends JieUIActivity {

    private JieUbikeAroundStopHeaderContent stopHeaderContent = null;
    private JieUbikeStopListContent stopListContent = null;
    private JieUbikeUpdateTimerStatusFooter ubikeUpdateTimerStatusFooter = null;
    private JieLocation nearLocation = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        setTitle("附近站點");
        Object location = passObject.getObject(0);
        // Without a location no header, list or footer is created, so onResume and onStop find a
        // null footer and do nothing.
        if (checkPassObjectNotNull(location)) {
            nearLocation = (JieLocation) location;
            // Grows the header area by 120 dp to make room for the around-stop header content.
            updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(120));
            stopHeaderContent = new JieUbikeAroundStopHeaderContent();
            stopHeaderContent.nearLocation = nearLocation;
            addHeaderContent(stopHeaderContent);
            stopListContent = new JieUbikeStopListContent();
            stopListContent.nearLocation = nearLocation;
            addBodyContent(stopListContent);
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    // The footer is created here because getStopList writes to it; starting a load
                    // before this callback would hit a null footer.
                    ubikeUpdateTimerStatusFooter = new JieUbikeUpdateTimerStatusFooter(JieUbikeAroundStopActivity.this);
                    // The first stop load waits until the current location has been refreshed.
                    JieUbikeCityDAO.updateCurrentLocation(new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            getStopList();
                        }
                    });
                }
            });
        }
    }

    private void getStopList() {
        showLoading();
        stopListContent.updateDefaultLayout(R.drawable.ic_place, "正在載入站點中", "請稍候");
        stopListContent.showDefaultLayout();
        // Disabling the footer button during a load keeps a retry tap from starting a second load.
        ubikeUpdateTimerStatusFooter.disableValueButton();
        ubikeUpdateTimerStatusFooter.descTextView.setText("");
        ubikeUpdateTimerStatusFooter.valueTextView.setText("正在載入站點資訊中...");
        JieUbikeStopDAO.getStopList(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                closeLoading();
                stopListContent.hideDefaultLayout();
                ArrayList<JieUbikeStop> tempList = (ArrayList<JieUbikeStop>) data;
                // An empty result leaves the shown list and last update time as they were, but the
                // timer still starts.
                if (tempList.size() > 0) {
                    // The first stop's updateTime is shown as the update time for the whole batch.
                    ubikeUpdateTimerStatusFooter.updateLastUpdateTime(tempList.get(0).updateTime);
                    update(tempList);
                }
                startUpdate();
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                closeLoading();
                stopListContent.showErrorDefaultLayout(errorMessage, "請按下方按鈕重試");
                ubikeUpdateTimerStatusFooter.descTextView.setText(errorMessage);
                ubikeUpdateTimerStatusFooter.valueTextView.setText("     按此重試     ");
                // On failure the footer button becomes a retry button that reruns the same load.
                ubikeUpdateTimerStatusFooter.enableValueButton(new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        getStopList();
                    }
                });
            }
        });
    }

    /**
     * Each timer result applies the new list and then calls startTimer again, so refreshing
     * continues for as long as results succeed.
     */
    private void startUpdate() {
        ubikeUpdateTimerStatusFooter.startTimer(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                update((ArrayList<JieUbikeStop>) data);
                if (ubikeUpdateTimerStatusFooter != null) {
                    startUpdate();
                }
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                // A failed refresh shows an error in the list, and no new timer is started.
                stopListContent.showErrorDefaultLayout("動態載入失敗", "請按下方按鍵重試");
            }
        });
    }

    /**
     * The header and the list both work from the same nearLocation, so the stops shown are the
     * ones around the point the screen was opened with.
     */
    private void update(ArrayList<JieUbikeStop> tempStopList) {
        /* 取得附近站點 */
        ArrayList<JieUbikeStop> stopList = JieUbikeStopDAO.getNearStopList(new JieLocation((nearLocation.lat), nearLocation.lng), tempStopList);
        /* 取得距離 */
        ArrayList<JieUbikeStop> distanceStopList = new ArrayList<JieUbikeStop>();
        for (JieUbikeStop stop : stopList) {
            // Distance is written onto a copy, so the objects in the list passed in are left
            // unchanged.
            JieUbikeStop newStop = stop.copy();
            newStop.distance = JieLocationTools.getDistanceBetween(nearLocation.lat, nearLocation.lng, newStop.lat, newStop.lng);
            distanceStopList.add(newStop);
        }
        /* 由近至遠排序 */
        stopList = JieArrayListTools.orderByKeyList("distance", distanceStopList);
        stopListContent.stopList = stopList;
        stopListContent.update();
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("站點地圖", R.drawable.ic_map);
        addToolbarMenu("導航/街景與周邊服務", R.drawable.ic_directions);
    }

    @Override
    protected void clickToolbarMenu(int index, String label) {
        super.clickToolbarMenu(index, label);
        // Menu entries are matched by their label text, so these strings must match those passed
        // in addToolbarMenu exactly.
        if (label.equals("站點地圖")) {
            openActivity(JieUbikeMapActivity.class, nearLocation);
        } else
        if (label.equals("導航/街景與周邊服務")) {
            openActivity(JieUINearbyActivity.class, nearLocation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isOnResume is a flag on the footer; when it is set, returning to the screen reloads the
        // stops, which also starts the timer again.
        if (ubikeUpdateTimerStatusFooter != null && ubikeUpdateTimerStatusFooter.isOnResume) {
            getStopList();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the footer keeps the refresh timer from running while the screen is not
        // visible.
        if (ubikeUpdateTimerStatusFooter != null) {
            ubikeUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (ubikeUpdateTimerStatusFooter != null) {
            ubikeUpdateTimerStatusFooter.stop();
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder bodyAdViewHolder) {
        super.setBodyBannerAdViewHolder(bodyAdViewHolder);
        // With no stops in the list, the ad shows its top media; once stops are listed, its media
        // is turned off.
        if (stopListContent.stopList.size() == 0) {
            bodyAdViewHolder.enableTopMedia();
        } else {
            bodyAdViewHolder.disableMedia();
        }
    }
    @Override
    public void openHotelSiteActivity(JieLocation hotelLocation) {
        // The hotel screen is opened around this screen's nearLocation.
        openActivity(JieUIHotelSiteActivity.class, nearLocation);
    }
}
