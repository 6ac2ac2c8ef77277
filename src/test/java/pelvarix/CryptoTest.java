/*
 * Checks that Crypto.Companion.encrypt, given a Base64 key and a short plain text, returns one
 * fixed Base64 ciphertext.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void encryptGivesTheBase64OfAesCbcWithAZeroIv() throws Exception {
        // key "0123456789abcdef"; openssl enc -aes-128-cbc -iv 0 of "pelvarix"
        assertEquals("AbR105WqCuFCFj7QMq4C+g==", Crypto.Companion.encrypt("MDEyMzQ1Njc4OWFiY2RlZg==", "pelvarix"));
    }
}
