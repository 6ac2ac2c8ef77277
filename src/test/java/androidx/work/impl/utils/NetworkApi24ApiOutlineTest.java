/*
 * Checks under Robolectric that NetworkApi24ApiOutline's three helpers carry their arguments into
 * the platform objects they build or change: a crypto pattern's encrypt and skip block counts, a
 * track change event's track type, and a window's display cutout mode.
 */
package androidx.work.impl.utils;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkApi24ApiOutlineTest {

    @Test
    public void wrappersBuildPlatformObjectsFromTheGivenValues() {
        // 3 and 7 differ, so the asserts below fail if the helper swaps encrypt and skip blocks.
        MediaCodec.CryptoInfo.Pattern pattern = NetworkApi24ApiOutline.createCryptoPattern(3, 7);
        assertEquals(3, pattern.getEncryptBlocks());
        assertEquals(7, pattern.getSkipBlocks());

        android.media.metrics.TrackChangeEvent event =
                NetworkApi24ApiOutline.createTrackChangeEventBuilder(android.media.metrics.TrackChangeEvent.TRACK_TYPE_VIDEO).build();
        assertEquals(android.media.metrics.TrackChangeEvent.TRACK_TYPE_VIDEO, event.getTrackType());

        // Fresh LayoutParams start in the default cutout mode, so the assert after the call can
        // only pass if the helper set it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        NetworkApi24ApiOutline.setLayoutInDisplayCutoutMode(params,
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                params.layoutInDisplayCutoutMode);
    }
}
