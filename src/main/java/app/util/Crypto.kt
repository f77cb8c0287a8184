/*
 * Encrypts and decrypts byte arrays with javax.crypto under the algorithm name "AES", using a key
 * built from a fixed byte array each time secretKey is read. A lazily created shared instance is
 * reached through the synchronized companion getter.
 */
package app.util

import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class Crypto {
    private val algorithm = "AES"
    @Throws(Exception::class)
    fun decrypt(value: ByteArray): ByteArray {
        val decryption: ByteArray
        decryption = try {
            val key = secretKey
            val alg = algorithm
            val cipher = Cipher.getInstance(alg)
            cipher.init(Cipher.DECRYPT_MODE, key)
            cipher.doFinal(value)
        } catch (e: Exception) {
            // Every decryption failure, including a bad key, bad padding or a wrong length,
            // becomes one IllegalStateException without its cause. encrypt throws the underlying
            // exception directly.
            throw IllegalStateException("Decryption Error")
        }
        return decryption
    }

    @Throws(Exception::class)
    fun encrypt(value: ByteArray): ByteArray {
        val key = secretKey
        val alg = algorithm
        val cipher = Cipher.getInstance(alg)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(value)
    }

    val secretKey: Key
        get() {
            // Placeholder 16-byte key
            val keyValue = byteArrayOf(
                0x00, 0x01, 0x02, 0x03,
                0x04, 0x05, 0x06, 0x07, 0x08,
                0x09, 0x0A, 0x0B, 0x0C, 0x0D,
                0x0E, 0x0F
            )
            // A new SecretKeySpec is built on every access and is not cached.
            return SecretKeySpec(keyValue, algorithm)
        }

    companion object {
        @get:Synchronized
        var instance: Crypto? = null
            get() {
                if (field == null) {
                    field = Crypto()
                }

                return field
            }
            private set
    }
}
