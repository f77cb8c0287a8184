/*
 * Wraps one EncryptedSharedPreferences file behind a process-wide singleton from obtain, offering
 * typed reads and writes plus storage of serialized objects. The init block builds an AES256-GCM
 * master key and opens the file. If opening fails, prefs stays null and each later access through
 * prefs!! throws, except where getString and putString catch the error. putUserObject serializes a
 * value, passes it through Crypto.instance's encrypt, Base64-encodes it and stores it as a string.
 * getUserObject reverses those steps and expects a HashMap.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Encrypted Shared Preference
 */

class EncryptedPrefs private constructor(context: Context) {

   private var prefs: SharedPreferences? = null

    init {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        try {
            // Keys use AES256-SIV, which is deterministic, so the same key name always encrypts to
            // the same stored name and lookups work; values use AES256-GCM.
            prefs = EncryptedSharedPreferences.create(
                context,
                "fentavex_prefs",
                masterKey,  // calling our master key that we created above
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @param key
     * @return boolean
     */
    fun getBoolean(key: String): Boolean {
        return prefs!!.getBoolean(key, false)
    }

    /**
     * @param key
     * @return long
     */
    fun getLong(key: String): Long {
        return prefs!!.getLong(key, 0)
    }

    /**
     * @param key
     * @return string value
     */
    fun getString(key: String): String? {
        // Returns the stored text, or "" when the key is absent, when the stored text is the
        // literal word null, or when the read throws.
        var tmpToken: String? = ""
        try {
            if (prefs!!.getString(key, "") != null) {
                if (prefs!!.getString(key, "") != "null") {
                    tmpToken = prefs!!.getString(key, "")
                }
            }
        } catch (e: Exception) {

        }
        return tmpToken
    }

    /**
     * @param key
     * @param value
     */
    fun putBoolean(key: String, value: Boolean) {
        val editor = prefs!!.edit()
        editor.putBoolean(key, value)
        // apply updates the in-memory copy at once and writes to disk in the background, without
        // reporting failure.
        editor.apply()
    }

    /**
     * @param key
     * @param value
     */
    fun putLong(key: String, value: Long) {
        AppLogger.logInfo(LOG_TAG, "Value: $value")
        val editor = prefs!!.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    /**
     * @param key
     * @param value
     */
    fun putString(key: String, value: String?) {
        try {
            val editor = prefs!!.edit()
            editor.putString(key, value)
            editor.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @param key remove setting using this method
     */
    fun remove(key: String) {
        AppLogger.logInfo(LOG_TAG, "Remove : $key")
        if (prefs!!.contains(key)) {
            val editor = prefs!!.edit()
            editor.remove(key)
            editor.apply()
        }
    }

    /**
     * @param key
     * put User object
     */
    fun putUserObject(key: String, value: Any?) {
        AppLogger.logDebug(LOG_TAG, "putUserObject : $key")
        val bos = ByteArrayOutputStream()
        try {
            val out = ObjectOutputStream(bos)
            out.writeObject(value)
            val rawData: ByteArray = bos.toByteArray()
            out.close()
            bos.close()
            // NO_WRAP keeps the Base64 text on one line. Any failure here, including a value that
            // is not Serializable, surfaces as IllegalStateException carrying the cause's text.
            val encodedData: ByteArray = Base64.encode(Crypto.instance?.encrypt(rawData), Base64.NO_WRAP)
            putString(key, String(encodedData))
        } catch (e: Exception) {
            throw IllegalStateException(e.toString())
        }
    }

    /**
     * @param key
     * getUserObject use this method
     */
    fun getUserObject(key: String): HashMap<String?, Any?>? {
        val userString = getString(key)!!
        val encodedData = userString.toByteArray()

        AppLogger.logDebug(LOG_TAG, "bytes : " + encodedData.size)
        // An absent key, or one read back as "", yields null rather than an exception.
        if (encodedData.isEmpty()) return null

        val rawData: ByteArray = Base64.decode(encodedData, Base64.NO_WRAP)
        val data: ByteArray?
        try {
            data = Crypto.instance?.decrypt(rawData)
        } catch (e: Exception) {
            throw IllegalStateException(e.toString())
        }

        val bis = ByteArrayInputStream(data!!)
        val istream: ObjectInputStream
        try {
            istream = ObjectInputStream(bis)
        } catch (ex: Exception) {
            throw IllegalStateException(ex.toString())
        }
        var map: HashMap<String?, Any?>?
        try {
            // Only the HashMap type itself is checked at runtime, not its type arguments. A stored
            // object that is not a HashMap fails here and is rethrown as IllegalStateException.
            map = istream.readObject() as HashMap<String?, Any?>

            return map
        } catch (ex: Exception) {
            throw IllegalStateException(ex.toString())
        } finally {
            // The finally block closes both streams after the return value is computed, whether
            // the read succeeded or threw.
            try {
                bis.close()
            } catch (ex: IOException) {
                throw IllegalStateException(ex.toString())
            }
            try {
                istream.close()
            } catch (ex: IOException) {
                throw IllegalStateException(ex.toString())
            }
        }
    }

    /**
     * @param context
     * @return instance
     */
    companion object {
        private var instance: EncryptedPrefs? = null
        private const val LOG_TAG = "f.e.d.l"

        @JvmStatic
        @Synchronized
        fun obtain(context: Context): EncryptedPrefs? {
            // Synchronized, so concurrent first calls build a single instance. Only the first
            // call's context is used; later ones are ignored.
            if (instance == null) {
                instance = EncryptedPrefs(context)
            }
            return instance
        }
    }
}
