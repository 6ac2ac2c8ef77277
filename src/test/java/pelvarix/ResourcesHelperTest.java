/*
 * Runs ResourcesHelper against a local StandInServer, which the app's HTTP client reaches while
 * the JVM property local.server holds its base URL. The test asks for all three resources and then
 * waits until their SharedPreferences keys appear. It then stops the server and checks that every
 * later call is answered from the stored copies.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evsafen.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesHelperTest {

    @After
    public void clearServer() {
        // Cleared after each test so that later tests do not send requests to this test's stopped
        // server.
        System.clearProperty("local.server");
    }

    /**
     * The MRAID script comes at once; the OM service script and the native video template come on
     * the next call, once their background fetch has stored them; then they come from the store.
     */
    @Test
    public void fetchesTheScriptsAndTemplateFromTheAdNetworkAndKeepsThem() throws Exception {
        // Port 0 takes a free port; the ad files come from the server's default ads.json.
        StandInServer server = new StandInServer(0, "stations.json", "documents.json");
        System.setProperty("local.server", server.getBaseURL());
        Context context = RuntimeEnvironment.getApplication();
        ResourcesHelper helper = new ResourcesHelper(context);
        String mraid = helper.getMraidJs();
        helper.getOpenMeasurementServiceJs();
        helper.getNativeVideoHtml();
        // Polls every 10 ms, for at most 10 seconds, until all three keys are stored. The OM
        // script and the video template are written by a background fetch.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !(stored(context, "_vp0n_mraid", "_vpon_Js") && stored(context, "_vpon_0pen_measurement", "_vpon_Js")
                && stored(context, "_vpon_0pen_measurement", "_vpon_native_video_html")); ) {
            Thread.sleep(10);
        }
        // From here on no server answers, so any content must come from the store.
        server.stop();

        assertTrue(mraid.contains("window.mraid = {"));
        assertEquals(mraid, helper.getMraidJs());
        // a day later, offline: the kept script still serves
        context.getSharedPreferences("_vp0n_mraid", Context.MODE_PRIVATE).edit()
                .putLong("_vpon_JS_last_check_time", System.currentTimeMillis() - 86400000L).commit();
        assertEquals(mraid, helper.getMraidJs());
        assertTrue(helper.getOpenMeasurementServiceJs().contains("window.omidSessionService = {"));
        assertTrue(helper.getNativeVideoHtml().contains("<video id=\"video\""));
    }

    /**
     * True once the preferences file holds the key, whatever its value.
     */
    private static boolean stored(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).contains(key);
    }
}
