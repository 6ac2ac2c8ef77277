package com.evsafen.ui.view;

import android.os.Handler;
import android.os.Looper;

import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;

import java.util.Date;

/**
 * A status footer that counts down to the next update: counting() each second, then update()
 * once. A failed update is tried again after the retry interval, or at once from the button.
 */
public abstract class JieUIUpdateTimerStatusFooter extends JieUIStatusFooter
{

    /**
     * True once the timer was stopped (the screen went away), so the screen reloads when it comes
     * back; false again when the timer starts.
     */
    public boolean isOnResume = false;
    /**
     * In "yyyy/MM/dd HH:mm:ss".
     */
    protected String lastUpdateTime = "";
    private final int updateSeconds;
    private final int retrySeconds;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected JieUIUpdateTimerStatusFooter(JieUIActivity activity, int updateSeconds, int retrySeconds)
    {
        super(activity);
        this.updateSeconds = updateSeconds;
        this.retrySeconds = retrySeconds;
    }

    public abstract void counting();

    public abstract void update(JieResponse response);

    public abstract void loading();

    public void updateLastUpdateTime(String updateTime)
    {
        lastUpdateTime = updateTime;
        counting();
    }

    protected void updateLastUpdateTime()
    {
        updateLastUpdateTime(JieDateTools.getStringFromDate(new Date(), "yyyy/MM/dd HH:mm:ss"));
    }

    /**
     * One update after the interval; the caller starts the timer again for the next one.
     */
    public void startTimer(JieResponse response)
    {
        isOnResume = false;
        countDown(updateSeconds, false, response);
    }

    /**
     * Shows the message and tries again; the response itself is told by the caller.
     */
    protected void updateFail(String message, final JieResponse response)
    {
        descTextView.setText(message);
        enableValueButton(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject)
            {
                // Tapping retries at once, and the new countdown cancels the pending retry.
                countDown(0, true, response);
            }
        });
        countDown(retrySeconds, true, response);
    }

    public void stop()
    {
        handler.removeCallbacksAndMessages(null);
        isOnResume = true;
    }

    private void countDown(final int seconds, final boolean retry, final JieResponse response)
    {
        // Cancelling first keeps one countdown at a time; a new countdown, or stop(), drops any
        // pending tick or retry.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            private int remaining = seconds;

            @Override
            public void run()
            {
                // The first tick runs at once, so 60 seconds shows 60 down to 1 and updates after
                // 60 s; 0 updates on the next pass.
                if (remaining > 0)
                {
                    valueTextView.setText("     " + remaining + (retry ? " 秒後重試     " : " 秒後更新     "));
                    // counting() runs only on a normal countdown, and only once there is a last
                    // update time.
                    if (!retry && !lastUpdateTime.isEmpty())
                    {
                        counting();
                    }
                    remaining--;
                    handler.postDelayed(this, 1000);
                }
                else
                {
                    // The button is disabled before update, so a tap cannot start a second update
                    // during this one.
                    disableValueButton();
                    loading();
                    update(response);
                }
            }
        });
    }

}
