/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the result as Base64. encrypt
 * decodes the Base64 key and passes it, together with the shared IV, to encryptWithParams.
 * encryptWithParams creates and initializes a Cipher, encrypts the UTF-8 bytes of the text and
 * Base64-encodes the output without line breaks.
 */
package pelvarix

import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Crypto {

    companion object{
        // fixed all-zero IV
        private val zeroIv = IvParameterSpec(ByteArray(16))

        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        fun encrypt(key: String, text: String): String {
            val algorithm = "AES/CBC/PKCS5Padding"
            // The decoded key must be 16, 24 or 32 bytes long for AES, or cipher init throws
            // InvalidKeyException.
            val secretKey = SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES")
            return encryptWithParams(algorithm, text, secretKey, zeroIv)
        }

        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        /**
         * A new Cipher is created on every call, so callers share no cipher state; the algorithm
         * passed in must accept an IV.
         */
        fun encryptWithParams(algorithm: String, inputText: String, key: SecretKeySpec, iv: IvParameterSpec): String {
            val cipher: Cipher = Cipher.getInstance(algorithm)
            cipher.init(Cipher.ENCRYPT_MODE, key, iv)
            return Base64.encodeToString(cipher.doFinal(inputText.toByteArray()), Base64.NO_WRAP);
        }
    }
}
