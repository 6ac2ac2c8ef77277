/*
 * Status footer that refreshes station data on a timer. update shows a progress text, asks
 * JieUbikeStopDAO.updateStopList for fresh stops and records their update time, and counting
 * redraws that time as HH:mm:ss.
 */
package com.evsafen.ubike.view;

import com.evsafen.ubike.data.JieUbikeStopDAO;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIUpdateTimerStatusFooter;

import java.util.ArrayList;

public class JieUbikeUpdateTimerStatusFooter extends JieUIUpdateTimerStatusFooter {
    /**
     * 建構
     */
    public JieUbikeUpdateTimerStatusFooter(JieUIActivity activity) {
        // Updates every 60 seconds, and retries a failed update after 120 seconds.
        super(activity, 60, 60 * 2);
    }

    /**
     * 更新計時器 TextView
     */
    @Override
    public void counting() {
        // lastUpdateTime must be in yyyy/MM/dd HH:mm:ss, the pattern the stop DAOs write into each
        // stop's updateTime; only the time part is shown.
        descTextView.setText("最後更新時間：" + JieDateTools.getStringFromDate(JieDateTools.getDateFromString(lastUpdateTime, "yyyy/MM/dd HH:mm:ss"), "HH:mm:ss"));
    }

    /**
     * 更新站點資料
     */
    @Override
    public void update(final JieResponse response) {
        valueTextView.setText("正在更新站點資訊中...");
        descTextView.setText("");

        JieUbikeStopDAO.updateStopList(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                ArrayList<JieUbikeStop> stopList = (ArrayList<JieUbikeStop>) object;

                if (stopList.size() > 0) {
                    // Stops from one parse carry parse-time stamps, so the first stop stands for
                    // the batch; an empty list falls back to the no-argument overload.
                    updateLastUpdateTime(stopList.get(0).updateTime); // 每次更新完資料，也把更新時間一併更新
                } else {
                    updateLastUpdateTime();
                }

                response.onSuccess(stopList);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                // The footer's own failure handling runs before the caller is told.
                updateFail(message, response);
                response.onFailure(message);
            }
        });
    }

    @Override
    public void loading() {

    }
}
