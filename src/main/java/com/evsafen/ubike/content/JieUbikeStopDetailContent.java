/*
 * Shows the header for one stop's detail, with borrowable and parkable counts that count up to
 * their values. initView must run first to bind the views. The caller sets stop, may call
 * updating() to dim both counts to half opacity while data loads, and then calls update() to
 * restore full opacity and animate to the new numbers.
 */
package com.evsafen.ubike.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.ubike.R;
import com.evsafen.ubike.vo.JieUbikeStop;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.util.JieAnimation;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTextCounter;

public class JieUbikeStopDetailContent extends JieUIContent {

    private ImageView titleImageView = null;
    private ImageView bikeImageView = null;
    private TextView bikeTextView = null;
    private TextView parkTextView = null;
    private TextView bikeDescTextView = null;
    /**
     * Must be set before update(), which reads its counts directly.
     */
    public JieUbikeStop stop = null;

    protected void initView(View root) {
        titleImageView = root.findViewById(R.id.titleImageView);
        titleImageView.setColorFilter(JieColor.accent);

        bikeImageView = root.findViewById(R.id.bikeImageView);
        bikeImageView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(5), JieColor.orange));

        bikeTextView = root.findViewById(R.id.bikeTextView);
        parkTextView = root.findViewById(R.id.parkTextView);
        bikeDescTextView = root.findViewById(R.id.bikeDescTextView);
    }

    public void updating() {
        JieAnimation.alphaTo(bikeTextView, 0.5f);
        JieAnimation.alphaTo(parkTextView, 0.5f);
    }

    public void update() {
        // Both counts at -1 means there is no availability data. Dashes are shown, opacity is left
        // as updating() set it, and the electric-bike line is not touched.
        if (stop.availableSpaces == -1 && stop.emptySpaces == -1) {
            bikeTextView.setText("-");
            parkTextView.setText("-");
        } else {
            JieAnimation.alphaTo(bikeTextView, 1.0f);
            JieAnimation.alphaTo(parkTextView, 1.0f);
            update(bikeTextView, stop.availableSpaces);
            update(parkTextView, stop.emptySpaces);
            // The electric-bike line appears only for a positive count; otherwise it is cleared so
            // a value from an earlier stop does not linger.
            if (stop.availableESpaces > 0) {
                bikeDescTextView.setText("( 電輔車：" + stop.availableESpaces + " )");
            } else {
                bikeDescTextView.setText("");
            }
        }
    }

    private void update(TextView textView, int value) {
        // Counts of 20 or more pass 10 rather than 20 as the counter's time argument. For example,
        // 25 bikes uses 10 and 5 bikes uses 20.
        int time = (value >= 20) ? 10 : 20;
        new JieTextCounter().count(textView, value, "", "", time);
    }

    protected int getContentViewSource() {
        return R.layout.jie_ubike_layout_stop_detail;
    }
}
