/*
 * Checks CookieStore, whose cookies live in Android's CookieManager rather than in the store
 * object. Cookies saved for a host are sent back only to that host, in saved order, and a guid
 * cookie is kept for the whole ad domain. A bare cookie without a value is kept among the others.
 * parseCookies turns max-age and expires into expiry times.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import java.util.Arrays;
import java.util.List;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieStoreTest {

    @Test
    public void cookiesSavedFromAResponseAreSentBackToTheirHostOnly() {
        CookieStore store = new CookieStore();
        HttpUrl url = HttpUrl.parse("https://ads.adnetwork.example/sdk");
        store.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "uid=42; Path=/"), Cookie.parse(url, "seen=1")));

        List<Cookie> sent = store.loadForRequest(HttpUrl.parse("https://ads.adnetwork.example/ad"));
        assertEquals(2, sent.size());
        assertEquals("uid", sent.get(0).name());
        assertEquals("42", sent.get(0).value());
        assertEquals("seen", sent.get(1).name());
        // A host outside the saving host's domain gets no cookies at all.
        assertTrue(store.loadForRequest(HttpUrl.parse("https://other.example/")).isEmpty());
    }

    @Test
    public void theGuidCookieOfAnAdHostIsKeptForItsWholeAdDomain() {
        HttpUrl url = HttpUrl.parse("https://ads.adnetwork.example/sdk");
        // Reading through a separate store instance shows that saved cookies persist in shared
        // storage.
        new CookieStore().saveFromResponse(url, Arrays.asList(Cookie.parse(url, "Pelvarix-Guid=g1; Path=/sdk")));

        // The cookie was set on the ads subdomain with path /sdk, yet it is still sent to the
        // parent domain at path /.
        List<Cookie> sent = new CookieStore().loadForRequest(HttpUrl.parse("https://adnetwork.example/"));
        assertEquals(1, sent.size());
        assertEquals("Pelvarix-Guid", sent.get(0).name());
        assertEquals("g1", sent.get(0).value());
    }

    @Test
    public void aCookieWithoutAValueIsSentWithTheOthers() {
        // Cookies are written straight to CookieManager. The one without an equals sign must come
        // back with an empty value, in its place among the others.
        CookieManager.getInstance().setCookie("ads.adnetwork.example", "uid=42");
        CookieManager.getInstance().setCookie("ads.adnetwork.example", "optout");
        CookieManager.getInstance().setCookie("ads.adnetwork.example", "seen=1");

        List<Cookie> sent = new CookieStore().loadForRequest(HttpUrl.parse("https://ads.adnetwork.example/ad"));
        assertEquals(3, sent.size());
        assertEquals("optout", sent.get(1).name());
        assertEquals("", sent.get(1).value());
        assertEquals("seen", sent.get(2).name());
    }

    @Test
    public void maxAgeAndExpiresSetWhenACookieExpires() {
        CookieStore store = new CookieStore();
        long before = System.currentTimeMillis();
        // Cookies in one string are separated by commas, but the commas inside expires dates must
        // not split a cookie, so exactly three result.
        List<Cookie> cookies = store.parseCookies("ads.adnetwork.example", "/",
                "a=1; max-age=60, b=2; expires=Fri, 02-Jan-2037 03:04:05 GMT, c=3; expires=Sat, 01-Jan-2050 00:00:00 GMT");

        assertEquals(3, cookies.size());
        long aExpires = cookies.get(0).expiresAt();
        // max-age counts from the time of parsing, so the expiry must fall 60 s after some moment
        // between before and now.
        assertTrue(aExpires >= before + 60000 && aExpires <= System.currentTimeMillis() + 60000);
        assertEquals(2114478245000L, cookies.get(1).expiresAt());
        // dates from 2038 on are held at 2038-01-01
        assertEquals(2145916800000L, cookies.get(2).expiresAt());
    }
}
