package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigRepositoryTest {

    @After
    public void clearServer() {
        System.clearProperty("local.server");
    }

    @Test
    public void readsWhiteListViewabilityAndAdChoices() {
        PostConfig config = ConfigRepository.Companion.parseConfig("{"
                + "\"white_list\":[{\"bid\":\"key-1\",\"allowPercentage\":0.5}],"
                + "\"viewability_detection\":{\"interval\":0.5,\"times\":4},"
                + "\"ad_choices\":[{\"bid\":\"key-1\",\"position\":\"ll\",\"link\":\"https://a.example/\"},"
                + "{\"position\":\"ur\",\"link\":\"https://b.example/\"}]}");

        assertEquals(new AdBidRate("key-1", 0.5), config.getWhiteList().get(0));
        assertEquals(new ViewabilityConfig(500, 4), config.getViewabilityDetection());
        assertEquals(new AdChoicesItem("key-1", "ll", "https://a.example/"), config.getAdChoicesInfoList().get(0));
        assertNull(config.getAdChoicesInfoList().get(1).getBid());
    }

    @Test
    public void withNothingStoredOrABadEntryTheDefaultAdChoicesItemIsGiven() {
        AdChoicesItem defaultItem = new AdChoicesItem(null, "ur", "https://www.adnetwork.example/zh-hant/privacy-policy/");

        // the fetch the first read starts goes to a closed port
        System.setProperty("local.server", "http://127.0.0.1:9");
        ConfigRepository.Companion.init(RuntimeEnvironment.getApplication());
        PostConfig stored = ConfigRepository.Companion.getConfig();
        assertEquals(1, stored.getAdChoicesInfoList().size());
        assertEquals(defaultItem, stored.getAdChoicesInfoList().get(0));

        PostConfig bad = ConfigRepository.Companion.parseConfig("{\"white_list\":[{\"bid\":\"key-1\"}]}");
        assertEquals(0, bad.getWhiteList().size());
        assertEquals(defaultItem, bad.getAdChoicesInfoList().get(0));
    }
}
