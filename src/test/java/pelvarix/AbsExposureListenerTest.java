/*
 * Measures the share of an ad view that AbsExposureListener reports as visible when another view
 * is drawn over it. listenerFor builds a listener for a view and its friendly obstructions; the
 * listener writes the percent passed to onViewabilityChanged into measured. Each updateExposure
 * call makes one measurement that the test reads right away.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import com.vpon.ads.VponAdRequest;
import com.vpon.pojo.VponObstructView;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsExposureListenerTest {

    /**
     * A one-element array lets the anonymous listener hand its result to the test; it holds only
     * the latest measurement.
     */
    private final double[] measured = new double[1];

    private AbsExposureListener listenerFor(View adView, List<VponObstructView> obstructions) {
        return new AbsExposureListener(adView, obstructions, "key-1") {
            @Override
            public void onViewabilityChanged(double percent, Rect localVisibleRect, Rect obstructRects, Rect localAdRect) {
                measured[0] = percent;
            }

            @Override
            public void onExposed() {
            }
        };
    }

    @Test
    public void visibleShareDropsByTheAreaAViewDrawnOnTopCovers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View adView = new View(activity);
        View cover = new View(activity);
        // The ad is 200 by 100. The cover, added later and so drawn on top, is 100 by 100 at the
        // same corner, hiding half the ad: 100×100 of 200×100 is 50%.
        root.addView(adView, new FrameLayout.LayoutParams(200, 100));
        root.addView(cover, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Measuring and laying out by hand gives the views real bounds before any exposure is
        // computed.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);

        listenerFor(adView, null).updateExposure();
        assertEquals(50.0, measured[0], 0.01);

        // a friendly obstruction does not count as covering
        listenerFor(adView, Collections.singletonList(
                new VponObstructView(cover, VponAdRequest.FriendlyObstructionPurpose.OTHER, null))).updateExposure();
        assertEquals(100.0, measured[0], 0.01);

        // A view that is gone no longer covers the ad, so the full area counts again.
        cover.setVisibility(View.GONE);
        listenerFor(adView, null).updateExposure();
        assertEquals(100.0, measured[0], 0.01);
    }
}
