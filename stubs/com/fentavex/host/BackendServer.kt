// Stand-in for the app's REST backend (APIInterface at base_url) and the WhatsApp opt-in service
// (GupshupAPIInterface at gupshup_base_url, under /gupshup/): a small working server on this
// machine, written from the app's callers. Users live in memory; the update record, categories,
// banners and products come from stubs/backend/data.json; images are one plain placeholder.
package com.fentavex.host

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class BackendServer(private val optInUserId: String, private val optInPassword: String,
                    private val port: Int = 8808, private val dataDir: File = File("stubs/backend")) : Dispatcher() {

    class User(val phone: String) {
        var otp = ""
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        var whatsappOptin = 0
        var whatsappOptedIn = false
    }

    val users = ConcurrentHashMap<String, User>()
    /** Access tokens (before the OTP is verified) and auth tokens, each to its phone. */
    private val tokens = ConcurrentHashMap<String, String>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    val shareCounts = ConcurrentHashMap<Int, Int>()
    val requests: MutableList<RecordedRequest> = java.util.Collections.synchronizedList(ArrayList())
    private val data: JsonObject = JsonParser.parseString(File(dataDir, "data.json").readText()).asJsonObject
    private val server = MockWebServer()
    private val gson = Gson()

    fun start(): BackendServer {
        server.dispatcher = this
        server.start(port)
        return this
    }

    fun stop() = server.shutdown()

    /** The OTP last issued for a phone. */
    fun otpOf(phone: String) = users[phone]?.otp

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        val url = request.requestUrl!!
        val path = url.encodedPath
        return when {
            path == "/v1/reseller/authentication/register" || path == "/v1/reseller/authentication/login" -> issueOtp(request)
            path == "/v1/reseller/authentication/resend/otp" -> withUser(request) { resendOtp(it, request) }
            path == "/v1/reseller/authentication/v1/verify/otp" -> withUser(request) { verifyOtp(it, url) }
            path == "/v1/reseller/authentication/register-reseller-name" -> withUser(request) { registerName(it, url) }
            path == "/v1/reseller/authentication/whatsapp-optin" -> withUser(request) {
                it.whatsappOptin = url.queryParameter("whatsapp_optin_status")?.toIntOrNull() ?: 0
                json(JsonObject())
            }
            path == "/api/v1/user/login/refresh-token" -> refresh(request)
            path == "/api/v1/app/version" -> json(JsonObject().apply {
                addProperty("code", 0)
                add("data", data.get("app_version"))
            })
            path.startsWith("/api/v1/slug_category/") -> {
                val slug = path.removePrefix("/api/v1/slug_category/")
                data.getAsJsonArray("slug_categories").firstOrNull { it.asJsonObject["slug"].asString == slug }
                    ?.let { json(it) } ?: error(404, "Category not found")
            }
            path == "/api/v1/dashboard/bucket_deep_link" -> {
                val name = url.queryParameter("deep_link_name")
                data.getAsJsonArray("banners").firstOrNull { it.asJsonObject["deep_link_name"].asString == name }
                    ?.let { json(it) } ?: json(JsonObject().apply { addProperty("status", false); addProperty("deep_link_name", name) })
            }
            path == "/api/v1/catalog/download-image-url-now" -> withUser(request, 401) { catalogue(url) }
            path == "/api/v1/product/watermark-images" -> withUser(request, 401) { watermarks(request, url) }
            path == "/api/v1/product/shared-product" -> withUser(request) {
                val id = url.queryParameter("sku_id")?.toIntOrNull() ?: 0
                shareCounts.merge(id, 1, Int::plus)
                json(JsonObject().apply { addProperty("code", 0); addProperty("message", "Shared") })
            }
            path.startsWith("/images/") ->
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(File(dataDir, "product.png").readBytes()))
            path == "/gupshup/rest" -> optIn(url)
            else -> error(404, "Not found")
        }
    }

    private fun issueOtp(request: RecordedRequest): MockResponse {
        val body = JsonParser.parseString(request.body.clone().readUtf8()).asJsonObject
        val phone = body["phone_no"]?.asString
        if (phone.isNullOrEmpty()) return error(400, "Enter a valid mobile number")
        val user = users.getOrPut(phone) { User(phone) }
        user.otp = newOtp()
        val token = newToken(phone)
        return json(JsonObject().apply {
            addProperty("access_token", token)
            addProperty("token_type", "Bearer")
            addProperty("otp", user.otp)
        })
    }

    private fun resendOtp(user: User, request: RecordedRequest): MockResponse {
        user.otp = newOtp()
        return json(JsonObject().apply {
            addProperty("access_token", request.getHeader("X-Auth-Token"))
            addProperty("otp", user.otp)
        })
    }

    private fun verifyOtp(user: User, url: HttpUrl): MockResponse {
        if (url.queryParameter("otp") != user.otp) return error(400, "The OTP you entered is incorrect")
        user.otp = ""
        return if (user.firstName == null) {
            json(JsonObject().apply { addProperty("access_token", newToken(user.phone)) })
        } else {
            json(sessionTokens(user).apply { addProperty("whatsapp_optin", user.whatsappOptin) })
        }
    }

    private fun registerName(user: User, url: HttpUrl): MockResponse {
        val first = url.queryParameter("first_name")
        val last = url.queryParameter("last_name")
        if (first.isNullOrBlank() || last.isNullOrBlank()) return error(400, "Enter your name")
        user.firstName = first
        user.lastName = last
        user.email = url.queryParameter("email_id")
        return json(sessionTokens(user))
    }

    private fun refresh(request: RecordedRequest): MockResponse {
        val phone = request.getHeader("REFRESH_TOKEN")?.let { refreshTokens[it] } ?: return error(401, "Session expired")
        return json(sessionTokens(users[phone]!!))
    }

    private fun catalogue(url: HttpUrl): MockResponse {
        val ids = url.queryParameter("product_ids").orEmpty().split(",").map { it.trim() }
        val out = JsonArray()
        for (product in data.getAsJsonArray("products").map { it.asJsonObject }) {
            if (product["product_id"].asString !in ids) continue
            val copy = product.deepCopy()
            val images = JsonArray()
            copy.remove("images").asJsonArray.forEach { images.add(imageUrl(url, it.asString)) }
            copy.add("image_urls", images)
            out.add(copy)
        }
        return json(out)
    }

    private fun watermarks(request: RecordedRequest, url: HttpUrl): MockResponse {
        val out = JsonArray()
        JsonParser.parseString(request.body.clone().readUtf8()).asJsonArray.forEachIndexed { i, item ->
            val type = item.asJsonObject["type"]?.asString ?: "Share"
            out.add(JsonObject().apply { addProperty("image", imageUrl(url, "watermarked-$type-$i.png")) })
        }
        return json(out)
    }

    private fun optIn(url: HttpUrl): MockResponse {
        val phone = url.queryParameter("phone_number")
        if (url.queryParameter("userid") != optInUserId || url.queryParameter("password") != optInPassword) {
            return MockResponse().setResponseCode(401).setBody(gson.toJson(mapOf("response" to mapOf(
                "status" to "error", "details" to "Authentication failed", "phone" to phone))))
        }
        users[phone?.removePrefix("91")]?.whatsappOptedIn = true
        return json(JsonObject().apply {
            add("response", JsonObject().apply {
                addProperty("id", UUID.randomUUID().toString())
                addProperty("phone", phone)
                addProperty("details", "")
                addProperty("status", "success")
            })
        })
    }

    private fun withUser(request: RecordedRequest, code: Int = 403, answer: (User) -> MockResponse): MockResponse {
        val phone = request.headers.values("X-Auth-Token").firstNotNullOfOrNull { tokens[it] }
            ?: return error(code, "Please log in again")
        return answer(users[phone]!!)
    }

    private fun sessionTokens(user: User) = JsonObject().apply {
        addProperty("access_token", newToken(user.phone))
        addProperty("token_type", "Bearer")
        addProperty("access_token_expiry", "3600")
        addProperty("refresh_token", UUID.randomUUID().toString().also { refreshTokens[it] = user.phone })
    }

    private fun newToken(phone: String) = UUID.randomUUID().toString().also { tokens[it] = phone }

    private fun newOtp() = Random.nextInt(10000).toString().padStart(4, '0')

    private fun imageUrl(url: HttpUrl, name: String) = url.newBuilder().encodedPath("/images/$name").query(null).build().toString()

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun error(code: Int, message: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
            .setBody(gson.toJson(mapOf("code" to code, "message" to message)))
}
