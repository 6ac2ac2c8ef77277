/*
 * Shows the details of one stop, passed as object 0, and polls for fresh figures; with no stop the
 * screen just finishes. The header and body contents share the same JieUbikeStop instance. update
 * copies new counts from the fetched stop with the same id into that instance and redraws both
 * contents. The update-timer footer is created only after the body content is added, and only then
 * does fetching start. The toolbar offers a map and a favorite toggle whose icon follows
 * JieUbikeFavoriteDAO. onStop and onBackPressed stop the timer.
 */
package com.evsafen.ubike.activity;

import com.evsafen.ubike.content.JieUbikeStopDetailContent;
import com.evsafen.ubike.content.JieUbikeStopDetailListContent;
import com.evsafen.ubike.data.JieUbikeFavoriteDAO;
import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.view.JieUbikeUpdateTimerStatusFooter;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieUbikeStopDetailActivity extends JieUIActivity {

    private JieUbikeUpdateTimerStatusFooter ubikeUpdateTimerStatusFooter = null;
    /**
     * The stop is mutated in place by update, and this same object is handed to both contents and
     * to the favorite DAO.
     */
    private JieUbikeStop stop = null;
    private JieUbikeStopDetailContent stopDetailContent = null;
    private JieUbikeStopDetailListContent stopDetailListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        // The interstitial is loaded up front; the favorite actions later call showInterstitialAd.
        loadInterstitialAd();

        this.stop = (JieUbikeStop) passObject.getObject(0);

        if (stop != null) {
            setTitle(stop.name);

            // The header height is the toolbar height plus 175dp converted to pixels.
            int headerContentHeight = getToolbarHeight() +
                    EvsaFenTools.dpToPx(175);
            updateHeaderContentHeight(headerContentHeight);

            stopDetailContent = new JieUbikeStopDetailContent();
            stopDetailContent.stop = stop;
            addHeaderContent(stopDetailContent);
            addHeaderContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    stopDetailContent.update();
                }
            });

            stopDetailListContent = new JieUbikeStopDetailListContent();
            stopDetailListContent.stop = stop;
            addBodyContent(stopDetailListContent);
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    // The footer does not exist before this point, which is why onResume, onStop
                    // and onBackPressed null-check it.
                    ubikeUpdateTimerStatusFooter = new JieUbikeUpdateTimerStatusFooter(JieUbikeStopDetailActivity.this);
                    getStopList();
                }
            });

            // Favorite state is applied only once the toolbar menu exists, because checkFavorite
            // updates item index 1.
            addToolbarMenuComplete(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    checkFavorite();
                }
            });
        } else {
            // Without a stop, no contents, timer or menu callbacks are set up.
            finish();
        }
    }

    private void getStopList() {
        showLoading();
        // During loading the retry button is disabled and its text replaced by a loading message.
        ubikeUpdateTimerStatusFooter.disableValueButton();
        ubikeUpdateTimerStatusFooter.descTextView.setText("");
        ubikeUpdateTimerStatusFooter.valueTextView.setText("正在載入站點資訊中...");

        JieUbikeStopDAO.getStopList(
                new JieResponse() {
                    @Override
                    public void onSuccess(Object result, JiePassObject passObject) {
                        closeLoading();

                        ArrayList<JieUbikeStop> stopList = (ArrayList<JieUbikeStop>) result;
                        // As on the near-stop screen, the first stop's updateTime is used for the
                        // batch. An empty list leaves the stop unchanged, but polling still
                        // starts.
                        if (stopList.size() > 0) {
                            ubikeUpdateTimerStatusFooter.updateLastUpdateTime(stopList.get(0).updateTime);
                            update(stopList);
                        }
                        startUpdate();
                    }

                    @Override
                    public void onFailure(String errorMessage, JiePassObject passObject) {
                        closeLoading();
                        // On failure the footer itself becomes the retry button, and no timer is
                        // started.
                        ubikeUpdateTimerStatusFooter.descTextView.setText(errorMessage);
                        ubikeUpdateTimerStatusFooter.valueTextView.setText("     按此重試     ");
                        ubikeUpdateTimerStatusFooter.enableValueButton(new JieCallback() {
                            @Override
                            public void onComplete(Object result, JiePassObject passObject) {
                                getStopList();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Unlike the near-stop screen, polling continues regardless of list size; the footer shows a
     * failure and tries again.
     */
    private void startUpdate() {
        this.ubikeUpdateTimerStatusFooter.startTimer(
                new JieResponse() {
                    @Override
                    public void onSuccess(Object result, JiePassObject passObject) {
                        ArrayList<JieUbikeStop> stopList = (ArrayList<JieUbikeStop>) result;
                        update(stopList);

                        // A success re-arms the timer while the footer exists, with no check on
                        // list size.
                        if (ubikeUpdateTimerStatusFooter != null) {
                            startUpdate();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, JiePassObject passObject) {
                    }
                }
        );
    }

    private void update(ArrayList<JieUbikeStop> stopList) {
        // A linear scan copies counts, distance and updateTime from the first stop with the same
        // id; name and position are not copied. If no id matches, the old values stay, but both
        // contents are still redrawn.
        for (JieUbikeStop tmpStop : stopList) {
            if (!stop.id.equals(tmpStop.id)) {
                continue;
            }
            stop.parkingSpaces = tmpStop.parkingSpaces;
            stop.availableSpaces = tmpStop.availableSpaces;
            stop.availableESpaces = tmpStop.availableESpaces;
            stop.emptySpaces = tmpStop.emptySpaces;
            stop.distance = tmpStop.distance;
            stop.updateTime = tmpStop.updateTime;
            break;
        }
        stopDetailContent.stop = stop;
        stopDetailContent.update();
        stopDetailListContent.stop = stop;
        stopDetailListContent.update();
    }

    private void checkFavorite() {
        // Index 1 is used for the favorite item here, after inserting, and in cancelFavorite. The
        // icon and label switch between the add and cancel states.
        if (JieUbikeFavoriteDAO.contains(stop)) {
            updateToolbarMenu(1, "取消最愛", R.drawable.ic_favorite);
        } else {
            updateToolbarMenu(1, "加入最愛", R.drawable.ic_favorite_border);
        }
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("站點地圖", R.drawable.ic_map);
        addToolbarMenu("加入最愛", R.drawable.ic_favorite_border);
    }

    @Override
    protected void clickToolbarMenu(int index, String label) {
        super.clickToolbarMenu(index, label);
        // Any label containing "最愛" toggles favorites, which covers both the add and cancel labels
        // this item switches between.
        if (label.equals("站點地圖")) {
            openActivity(JieUbikeMapActivity.class, JieUbikeStopDAO.getStopLocation(stop));
        } else if (label.contains("最愛")) {
            if (JieUbikeFavoriteDAO.contains(stop)) {
                // Removal needs confirmation. After confirming, cancelFavorite runs from the ad
                // callback when showInterstitialAd returns true, and directly when it returns
                // false.
                JieTips.show(
                        "確定要取消最愛站點嗎？",
                        "取消最愛", JieColor.red,
                        new JieCallback() {
                            @Override
                            public void onComplete(Object result, JiePassObject passObject) {
                                if (!showInterstitialAd(new JieCallback() {
                                    @Override
                                    public void onComplete(Object result, JiePassObject passObject) {
                                        cancelFavorite();
                                    }
                                })) {
                                    cancelFavorite();
                                }
                            }
                        }
                );
            } else {
                // Adding happens at once without confirmation. The tip's action then opens the
                // favorites list and shows the interstitial.
                JieUbikeFavoriteDAO.insert(stop);
                updateToolbarMenu(1, "取消最愛", R.drawable.ic_favorite);
                JieTips.show(
                        "已加入最愛站點",
                        "查看最愛站點", JieColor.green,
                        new JieCallback() {
                            @Override
                            public void onComplete(Object result, JiePassObject passObject) {
                                openActivity(JieUbikeFavoriteActivity.class, false);
                                showInterstitialAd();
                            }
                        }
                );
            }
        }
    }

    public void cancelFavorite() {
        // Removes the stop, shows a tip and resets the toolbar item to its add state.
        JieUbikeFavoriteDAO.remove(stop);
        JieTips.show("已取消最愛站點", JieColor.orange);
        updateToolbarMenu(1, "加入最愛", R.drawable.ic_favorite_border);
    }

    @Override
    public void openHotelSiteActivity(JieLocation hotelLocation) {
        // Null hotel locations are ignored rather than passed on to the superclass.
        if (hotelLocation != null) {
            super.openHotelSiteActivity(hotelLocation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a flagged resume it reloads the figures and rechecks favorite state, in case the
        // favorite was changed elsewhere.
        if (ubikeUpdateTimerStatusFooter != null &&
                ubikeUpdateTimerStatusFooter.isOnResume) {
            getStopList();
            checkFavorite();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the polling timer when the screen is no longer visible.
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
}
