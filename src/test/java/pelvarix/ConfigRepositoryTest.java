/*
 * Tests how ConfigRepository parses and keeps the ad network's post config: white list,
 * viewability detection and ad-choices entries. parseConfig is checked on literal JSON. init
 * followed by getConfig starts a fetch from the server named by the local.server property, and the
 * result lands in shared preferences. The repository's static fields are reset by reflection
 * before each test and the property is cleared after it, so no test sees another's config.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsafen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConfigRepositoryTest {

    /**
     * Each test starts as a new app process does: no repository, no update mark, nothing cached.
     */
    @Before
    public void newProcess() throws Exception {
        // The instance and the cached config go back to null and nextUpdateTime to 0L, as in a
        // fresh process.
        for (String name : new String[] {"instance", "nextUpdateTime", "cachedConfig"}) {
            Field field = ConfigRepository.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("nextUpdateTime") ? (Object) 0L : null);
        }
    }

    @After
    public void clearServer() {
        System.clearProperty("local.server");
    }

    @Test
    public void readsWhiteListViewabilityAndAdChoices() {
        // The interval is given in seconds and stored in milliseconds: 0.5 becomes 500 in
        // ViewabilityConfig, while times stays 4.
        PostConfig config = ConfigRepository.Companion.parseConfig("{"
                + "\"white_list\":[{\"bid\":\"key-1\",\"allowPercentage\":0.5}],"
                + "\"viewability_detection\":{\"interval\":0.5,\"times\":4},"
                + "\"ad_choices\":[{\"bid\":\"key-1\",\"position\":\"ll\",\"link\":\"https://a.example/\"},"
                + "{\"position\":\"ur\",\"link\":\"https://b.example/\"}]}");

        assertEquals(new AdBidRate("key-1", 0.5), config.getWhiteList().get(0));
        assertEquals(new ViewabilityConfig(500, 4), config.getViewabilityDetection());
        assertEquals(new AdChoicesItem("key-1", "ll", "https://a.example/"), config.getAdChoicesInfoList().get(0));
        // An ad-choices entry without a bid is kept, with a null bid.
        assertNull(config.getAdChoicesInfoList().get(1).getBid());
    }

    @Test
    public void withNothingStoredOrABadEntryTheDefaultAdChoicesItemIsGiven() {
        AdChoicesItem defaultItem = new AdChoicesItem(null, "ur", "https://www.adnetwork.example/zh-hant/privacy-policy/");

        // the fetch the first read starts goes to a closed port
        System.setProperty("local.server", "http://127.0.0.1:9");
        // The fetch cannot succeed, so getConfig can only return the default, whose ad-choices
        // list must hold that single item.
        ConfigRepository.Companion.init(RuntimeEnvironment.getApplication());
        PostConfig stored = ConfigRepository.Companion.getConfig();
        assertEquals(1, stored.getAdChoicesInfoList().size());
        assertEquals(defaultItem, stored.getAdChoicesInfoList().get(0));

        // A white-list entry lacking allowPercentage is dropped, and with no ad_choices key the
        // default item is supplied.
        PostConfig bad = ConfigRepository.Companion.parseConfig("{\"white_list\":[{\"bid\":\"key-1\"}]}");
        assertEquals(0, bad.getWhiteList().size());
        assertEquals(defaultItem, bad.getAdChoicesInfoList().get(0));
    }

    @Test
    public void theFirstReadFetchesTheConfigFromTheAdNetworkAndLaterReadsKeepIt() throws Exception {
        // Started with the usual files only, so the served config carries the app's ad ids checked
        // below.
        StandInServer server = new StandInServer(0, "stations.json", "documents.json");
        System.setProperty("local.server", server.getBaseURL());
        ConfigRepository.Companion.init(RuntimeEnvironment.getApplication());
        ConfigRepository.Companion.getConfig();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("_vpon_post_config", Context.MODE_PRIVATE);
        // The fetch completes off the test thread, so the test polls up to ten seconds for the
        // stored JSON to appear in the preferences.
        for (long end = System.currentTimeMillis() + 10000; !prefs.contains("_vpon_post_config_json") && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Stopping the server before the next read shows that getConfig answers from what was
        // stored, not from a new fetch.
        server.stop();

        PostConfig config = ConfigRepository.Companion.getConfig();
        assertEquals(new ViewabilityConfig(100, 10), config.getViewabilityDetection());
        assertEquals(new AdChoicesItem("taichungubike-vpon-native", "ul", "https://www.adnetwork.example/zh-hant/privacy-policy/"),
                config.getAdChoicesInfoList().get(0));
        assertTrue(config.getWhiteList().contains(new AdBidRate("taichungubike-vpon-banner", 1.0)));
    }
}
