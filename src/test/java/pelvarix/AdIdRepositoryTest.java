/*
 * Checks what AdIdRepository and DeviceInfo give on a Robolectric device without Google Play
 * services: an empty advertising id with tracking limited, and no app set id or scope. It also
 * checks that the ctid DeviceInfo reports is the same one the repository holds.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdIdRepositoryTest {

    @Test
    public void withoutPlayServicesTheIdsAreBlankAndTrackingLimited() {
        Context context = RuntimeEnvironment.getApplication();
        AdIdRepository repository = new AdIdRepository(context);

        assertEquals(new VponAdInfo("", true), repository.getIdentity());
        assertFalse(repository.hasAdId());
        assertNull(repository.fetchAppSetId());
        assertNull(repository.getAppScope());

        // DeviceInfo is obtained through its Kotlin companion and must agree with the repository
        // on every identity field checked here.
        DeviceInfo deviceInfo = DeviceInfo.Companion.obtain(context);
        assertEquals("", deviceInfo.getAdvertisingId());
        assertTrue(deviceInfo.isLimitAdTrackingEnabled());
        // the ctid is made once and kept
        assertEquals(repository.getCtid(), deviceInfo.getCtid());
    }
}
