/*
 * Opens the register screen on a tall window so every system row is laid out. It taps each row
 * whose title ends with the system suffix and records the path segment of the register page each
 * row opens.
 */
package com.evsafen.ubike.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.ui.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * At 2000dp every position has a view holder. On a shorter window,
 * findViewHolderForAdapterPosition would return null for rows off screen.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class JieUbikeRegisterActivityTest extends UbikeScreenTest
{

    @Test
    public void eachSystemRowOpensItsRegisterPage() throws Exception
    {
        JieUbikeRegisterActivity activity = open(JieUbikeRegisterActivity.class);
        assertEquals("會員註冊/登入", activity.getTitle().toString());
        RecyclerView recyclerView = list(activity);
        ArrayList<String> opened = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++)
        {
            // Rows without a titleTextView give null and are skipped.
            TextView title = recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.titleTextView);
            if (title != null && title.getText().toString().endsWith("YouBike"))
            {
                recyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
                Intent intent = shadowOf(activity).getNextStartedActivity();
                // Strips the fixed URL prefix and suffix, so the Taichung register link reduces to
                // "i" and the assertion compares short region keys.
                opened.add(title.getText() + " " + intent.getDataString().replaceAll("https://www.youbike.com.tw/region/|/login/", ""));
            }
        }
        assertEquals("[雙北YouBike taipei, 桃園YouBike tycg, 新竹YouBike hccg, 苗栗YouBike miaoli, 台中YouBike i, "
                + "嘉義YouBike chiayi, 台南YouBike tainan, 高雄YouBike kcg, 屏東YouBike pthg]", opened.toString());
    }

}
