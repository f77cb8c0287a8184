package app.network

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.fentavex.R
import com.fentavex.data.GupshupAPIInterface
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client pointed at the Gupshup API.
 */
class GupshupApiClient {

    enum class ResponseType { RESPONSE_TYPE_GSON }

    /** Default response format produced by this client. */
    private val responseType: ResponseType = ResponseType.RESPONSE_TYPE_GSON

    /** Creates a Retrofit instance for the given [baseUrl] with the configured converter. */
    fun createRetrofit(baseUrl: String?): Retrofit {
        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl)
        if (responseType == ResponseType.RESPONSE_TYPE_GSON) {
            // Dates are parsed and written as yyyy-MM-dd'T'HH:mm:ssZ, so the zone is a numeric
            // offset such as +0530, with no colon.
            val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()
            builder.addConverterFactory(GsonConverterFactory.create(gson))
        }
        return builder.build()
    }

    /** Builds a [GupshupAPIInterface] using the base URL from `R.string.gupshup_base_url`. */
    fun createGupshupApi(context: Context?): GupshupAPIInterface? {
        // A null context yields null instead of throwing, so callers must handle a missing API.
        return if (context == null) {
            null
        } else createRetrofit(context.getString(R.string.gupshup_base_url))
            .create(GupshupAPIInterface::class.java)
    }

    companion object {
        private var instance: GupshupApiClient? = null
        /**
         * Created lazily on first call and reused afterwards; setInstance can replace it, and
         * passing null makes the next call build a new client.
         */
        fun getInstance(): GupshupApiClient {
            if (instance == null) {
                instance = GupshupApiClient()
            }
            return instance!!
        }

        fun setInstance(gupshupApiClient: GupshupApiClient?) {
            instance = gupshupApiClient
        }
    }
}
