package app.network

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.fentavex.R
import com.fentavex.FentavexApplication
import com.fentavex.data.APIInterface
import com.fentavex.domain.model.GenericResponse
import app.util.AppConfig
import app.util.AppLogger
import app.util.AppUpdater
import app.util.DeviceInfo
import app.util.EncryptedPrefs
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Factory for the Retrofit client used to talk to the backend.
 *
 * Builds an [OkHttpClient] with an SSL/TLS setup based on the platform's default trust
 * managers (see [createHttpClient]) and an auth-header interceptor that attaches per-user
 * FCM / auth tokens to every request.
 */
class ApiClient {

    /** Selects the response converter used when building the [Retrofit] instance. */
    enum class ResponseType {
        RESPONSE_TYPE_GSON,
    }

    /** Default response format produced by this client. */
    private val responseType: ResponseType = ResponseType.RESPONSE_TYPE_GSON

    /**
     * Builds a Retrofit instance for [baseUrl] using the supplied [OkHttpClient].
     * Returns null if [baseUrl] is empty or [client] is null.
     */
    fun createRetrofit(baseUrl: String?, client: OkHttpClient?): Retrofit? {
        // Returns null instead of letting Retrofit throw on an empty base URL; callers must check
        // the result.
        if (client == null || TextUtils.isEmpty(baseUrl)) return null
        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl)
        if (responseType == ResponseType.RESPONSE_TYPE_GSON) {
            // Dates are parsed and written as yyyy-MM-dd'T'HH:mm:ssZ, so the zone is a numeric
            // offset such as +0530, with no colon.
            val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()
            builder.addConverterFactory(GsonConverterFactory.create(gson))
        }
        builder.client(client)
        return builder.build()
    }

    /**
     * Creates the [OkHttpClient] used by all Retrofit calls to the backend.
     *
     * The socket factory is built on the platform's default trust managers, and the
     * default hostname verification is kept.
     */
    fun createHttpClient(context: Context): OkHttpClient {
        var sslSocketFactory: SSLSocketFactory? = null
        var trustManager: X509TrustManager? = null

        // If building the TLS setup fails, the error is only logged and OkHttp keeps its own
        // default socket factory.
        try {
            val trustManagers = createTrustManagers()
            val sc = SSLContext.getInstance("SSL") // ssl.socketFactory
            sc.init(null, trustManagers, SecureRandom())
            sslSocketFactory = sc.socketFactory
            // If no X509 manager is found, the check below skips the custom socket factory and
            // OkHttp's defaults remain.
            trustManager = trustManagers.firstOrNull { it is X509TrustManager } as X509TrustManager?
        } catch (ex: Exception) {
            AppLogger.logError(TAG, ex.toString())
        }
        val builder = OkHttpClient.Builder()
        if (sslSocketFactory != null && trustManager != null) {
            try {
                builder.sslSocketFactory(sslSocketFactory, trustManager)
            } catch (ex: Exception) {
                AppLogger.logError(TAG, ex.toString())
            }
        }

        // 60000 ms, so each of connect, read and write may wait up to 60 seconds.
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS)
        builder.readTimeout(60000, TimeUnit.MILLISECONDS)
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS)

        // Runs on every request made through this client, so each call picks up the current tokens
        // and config.
        builder.addInterceptor(AuthHeaderInterceptor(context))   // auth-header stuff

        return builder.build()
    }

    /** Builds an [APIInterface] using a client from [createHttpClient]. */
    fun createApiInterface(context: Context?): APIInterface? {
        return if (context == null) {
            null
        } else createRetrofit(
            context.getString(R.string.base_url),
            createHttpClient(context)
        )!!
            .create(
                APIInterface::class.java
            )
    }


    /** Trust managers of the platform's default trust store. */
    private fun createTrustManagers(): kotlin.Array<TrustManager> {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers
    }

    /**
     * OkHttp interceptor that adds the standard request headers per request:
     * - device info (platform, OS, model, brand)
     * - current `[AppConfig]` location strings
     * - app version name / code
     * - stored FCM token, when present
     * - prod API key from [FentavexApplication]
     * - access/auth/refresh tokens from [AppUpdater]'s per-user storage
     * - a build-code header chosen by build flavor
     */
    class AuthHeaderInterceptor(val context: Context) :
        Interceptor {
        /**
         * A header is added only when its value is non-null, and tokens only when also non-empty.
         * State and City are always added.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()

            // Request customization: add request headers
            val requestBuilder = original.newBuilder()

            // os-name
            var data: String? = DeviceInfo.getPlatformName()
            if (data != null)
                requestBuilder.addHeader("OS-Name", data)

            // os-version
            data = DeviceInfo.getOsVersion()
            if (data != null)
                requestBuilder.addHeader("OS-Version", data)

            // device
            data = DeviceInfo.getModel()
            if (data != null)
                requestBuilder.addHeader("Model", data)

            // brand
            data = DeviceInfo.getManufacturer()
            if (data != null)
                requestBuilder.addHeader("Brand", data)


            // AppConfig is read on each request, so location changes apply to the next call.
            var appConfig = AppConfig
            requestBuilder.addHeader("State", appConfig.state)
            requestBuilder.addHeader("City", appConfig.city)

            // version name
            data = AppUpdater.instance?.getAppVersionName(context)
            if (data != null)
                requestBuilder.addHeader("App-Version-Name", data)


            // version code
            AppUpdater.instance?.let {
                requestBuilder.addHeader(
                    "App-Version-Code",
                    it.getAppVersionCode(context).toString()
                )
            }


            // Firebase FCM token for this device
            var encryptedPreferences =
                EncryptedPrefs.obtain(context)
            // If EncryptedPrefs.obtain returns null, the token is null and no FCM-Token header is
            // sent.
            var token = encryptedPreferences?.getString("fcm_token")
            if (token != null && !TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("FCM-Token", token)
            }


            // api-key
            data = try { (context.applicationContext as FentavexApplication).fetchProdApiKey() } catch (e: UnsatisfiedLinkError) { null }
            if (data != null && !TextUtils.isEmpty(data)) requestBuilder.addHeader("api_key", data)


            // access token, auth token, refresh token (user specific data)
            token =
                AppUpdater.instance?.getUserString(context, "access_token")
            // addHeader appends rather than replaces. When both access and auth tokens are set,
            // two X-Auth-Token headers are sent, with the access token first.
            if (token != null && !TextUtils.isEmpty(token)) requestBuilder.addHeader(
                "X-Auth-Token",
                token
            )

            token =
                AppUpdater.instance?.getUserString(context, "auth_token")
            if (token != null && !TextUtils.isEmpty(token)) requestBuilder.addHeader(
                "X-Auth-Token",
                token
            )

            token = AppUpdater.instance
                ?.getUserString(context, "refresh_token")
            if (token != null && !TextUtils.isEmpty(token)) requestBuilder.addHeader(
                "REFRESH_TOKEN",
                token
            )

            val version = "playStore"
            if ("playStore".equals(version, ignoreCase = true)) {
                requestBuilder.addHeader("X-YARI-BUILD-CODE", "YOUR_PLAY_STORE_BUILD_CODE") // play-store
            } else {
                requestBuilder.addHeader("X-YARI-BUILD-CODE", "YOUR_BUILD_CODE")
            }

            // Build new request
            val request = requestBuilder.build()

            // Only the rebuilt request carries the added headers. The original request is left
            // unchanged.
            return chain.proceed(request)
        }
    }

    /**
     * Parses the error body of a non-2xx response into a [GenericResponse].
     * If parsing fails, an empty [GenericResponse] is returned.
     */
    fun parseErrorResponse(
        context: Context,
        response: retrofit2.Response<*>
    ): GenericResponse<*> {
        var errorResponse: GenericResponse<*>
        // A new OkHttpClient and Retrofit are built on each call so the converter uses the same
        // Gson date format as the API calls.
        val retrofit = createRetrofit(
            context.getString(R.string.base_url),
            createHttpClient(context)
        )
        val converter: Converter<ResponseBody, GenericResponse<*>>? =
            retrofit?.responseBodyConverter<GenericResponse<*>>(
                GenericResponse::class.java,
                arrayOfNulls<Annotation>(0)
            )
        try {
            // A null converter or null error body ends in a NullPointerException from !!. The
            // generic catch below turns it into an empty GenericResponse, like any parse failure.
            errorResponse = converter?.convert(response.errorBody())!!
        } catch (e: IOException) {
            errorResponse = GenericResponse<Any?>()
        } catch (ex: Exception) {
            errorResponse = GenericResponse<Any?>()
        }
        return errorResponse
    }

    companion object {
        val TAG = AppLogger.tagFor(ApiClient::class.java)

        private var instance: ApiClient? = null
        /**
         * Created lazily on first call and reused afterwards; setInstance can replace it, and
         * passing null makes the next call build a new client.
         */
        fun getInstance(): ApiClient {
            if (instance == null) {
                instance = ApiClient()
            }
            return instance!!
        }

        fun setInstance(apiClient: ApiClient?) {
            instance = apiClient
        }

        fun getDefaultInstance(): ApiClient {

            return ApiClient.getInstance()
        }
    } // object

}
