// Stand-in for the game platform's HTTP server: the server NetRepository (login, real name,
// privacy, update checks, heartbeat, events) and the reports call, and the host's pay callback.
// It runs on 127.0.0.1 with an ephemeral port (the JDK's com.sun.net.httpserver) and answers from
// what it is sent. start() points the SDK's remote-config settings game_sdk_gc_url and
// game_sdk_ha_url (system properties) at it.
package platformserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

object PlatformServer {

    /** One request as received: path, the x-token header and the JSON body. */
    data class Received(val path: String, val token: String, val body: String)

    /** Real-name state of a signed-in account; verifiable tells whether verification succeeds. */
    data class RealName(val verified: Boolean, val adult: Boolean, val verifiable: Boolean, val remainSeconds: Long)

    /** A game version offered by the update check. */
    data class GameVersion(val versionCode: Int, val apkUrl: String)

    private const val ANY_ACCOUNT = "*"

    private val gson = Gson()
    private var server: HttpServer? = null
    private var baseUrl = ""

    private val received = CopyOnWriteArrayList<Received>()
    /** token -> game openid */
    private val tokens = ConcurrentHashMap<String, String>()
    private val revoked = ConcurrentHashMap.newKeySet<String>()
    /** game openid -> signed-in account id */
    private val accounts = ConcurrentHashMap<String, String>()
    /** account id -> real-name state; absent means verified adult */
    private val realNames = ConcurrentHashMap<String, RealName>()
    private val gameVersions = ConcurrentHashMap<String, GameVersion>()
    /** package -> privacy version it signed */
    private val privacySigned = ConcurrentHashMap<String, Int>()
    @Volatile private var privacyVersion = 0
    @Volatile private var privacyTitle: String? = null
    @Volatile private var privacyDesc: String? = null
    @Volatile private var serviceApk: JsonObject? = null

    /** Starts once and returns the base URL, ending with "/". */
    @Synchronized
    fun start(): String {
        if (server == null) {
            val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            s.createContext("/") { handle(it) }
            s.executor = Executors.newCachedThreadPool()
            s.start()
            server = s
            baseUrl = "http://127.0.0.1:${s.address.port}/"
        }
        System.setProperty("game_sdk_gc_url", baseUrl)
        System.setProperty("game_sdk_ha_url", baseUrl)
        return baseUrl
    }

    /** Forgets every state a test set and every request received. */
    fun reset() {
        received.clear(); tokens.clear(); revoked.clear(); accounts.clear(); realNames.clear()
        gameVersions.clear(); privacySigned.clear()
        privacyVersion = 0; privacyTitle = null; privacyDesc = null; serviceApk = null
    }

    fun requests(): List<Received> = received.toList()

    /** The real-name state of the account signed in as accountId; null sets it for every account. */
    fun setRealName(accountId: String?, verified: Boolean, adult: Boolean, verifiable: Boolean = true, remainSeconds: Long = 3600) {
        realNames[accountId ?: ANY_ACCOUNT] = RealName(verified, adult, verifiable, remainSeconds)
    }

    fun publishGameVersion(packageName: String, versionCode: Int, apkUrl: String) {
        gameVersions[packageName] = GameVersion(versionCode, apkUrl)
    }

    /** A new privacy statement every package must agree to again. */
    fun publishPrivacyUpdate(title: String, desc: String) {
        privacyTitle = title
        privacyDesc = desc
        privacyVersion++
    }

    fun publishAccountServiceApk(versionCode: Int, versionName: String, downloadUrl: String) {
        serviceApk = JsonObject().apply {
            addProperty("packageName", "com.hihonor.id")
            addProperty("versionCode", versionCode)
            addProperty("versionName", versionName)
            addProperty("downloadUrl", downloadUrl)
        }
    }

    /**
     * Later heartbeats with the account's tokens answer 7002 (logged out elsewhere). The account id
     * is the one the login was sent (the account service's openId), as for [setRealName].
     */
    fun logoutAccount(accountId: String) {
        tokens.forEach { (token, openId) -> if (accounts[openId] == accountId) revoked.add(token) }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val body = exchange.requestBody.use { String(it.readBytes(), Charsets.UTF_8) }
        val token = exchange.requestHeaders.getFirst("x-token") ?: ""
        received.add(Received(path, token, body))
        val request = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: JsonObject()
        val answer: Any = when (path) {
            "game/union/login/v1/cpLogin" -> login(request)
            "game/union/realname/v1/query" -> realName(token, false)
            "game/union/realname/v1/verify" -> realName(token, true)
            "game/union/privacy/v1/query" -> privacy(request)
            "game/union/privacy/v1/sign" -> signPrivacy(request)
            "game/union/app/v1/update" -> appUpdate(request)
            "game/union/apk/v1/info" -> apkInfo(request)
            // 7002 for a token logged out here, 7001 for one this server never gave (not logged in).
            "game/union/play/v1/heartbeat", "game/union/play/v1/invalid" -> when {
                token in revoked -> error(7002, "account logged out")
                !tokens.containsKey(token) -> error(7001, "not logged in")
                else -> ok()
            }
            else -> if (exchange.requestMethod == "POST") ok() else null
        } ?: run {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
            return
        }
        val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun ok(): Map<String, Any?> = mapOf("errorCode" to 0, "code" to 0, "msg" to "ok")

    private fun error(code: Int, message: String): Map<String, Any?> =
        mapOf("errorCode" to code, "errorMessage" to message)

    private fun JsonObject.str(key: String): String =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    private fun JsonObject.int(key: String): Int =
        get(key)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The game openid and unionId derive from the account id; each login gets a new token. */
    private fun login(request: JsonObject): Any {
        val accountId = request.str("openId")
        if (accountId.isEmpty()) return error(401, "account id missing")
        val openId = "gp" + sha256("openid:$accountId").take(30)
        val unionId = request.str("unionId").ifEmpty { "gu" + sha256("union:$accountId").take(30) }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = openId
        accounts[openId] = accountId
        return mapOf("errorCode" to 0, "token" to token, "data" to mapOf("openId" to openId, "unionId" to unionId))
    }

    private fun realName(token: String, verify: Boolean): Any {
        val openId = tokens[token]
        if (openId == null || token in revoked) return error(401, "token invalid")
        val accountId = accounts[openId] ?: return error(401, "token invalid")
        var state = realNames[accountId] ?: realNames[ANY_ACCOUNT]
            ?: RealName(verified = true, adult = true, verifiable = true, remainSeconds = 0)
        if (verify && !state.verified && state.verifiable) {
            state = state.copy(verified = true)
            realNames[accountId] = state
        }
        // A minor gets the play time left today, for the SDK's anti-addiction countdown.
        return mapOf("errorCode" to 0, "realName" to state.verified, "adult" to state.adult,
            "remainSeconds" to if (state.adult) null else state.remainSeconds)
    }

    private fun privacy(request: JsonObject): Any {
        val signed = privacySigned[request.str("pkgName")] ?: 0
        val updated = privacyVersion > signed
        return mapOf(
            "errorCode" to 0, "agreed" to true, "updated" to updated,
            "title" to if (updated) privacyTitle else null, "desc" to if (updated) privacyDesc else null
        )
    }

    private fun signPrivacy(request: JsonObject): Any {
        if (request.get("agreed")?.asBoolean == true) {
            privacySigned[request.str("pkgName")] = privacyVersion
        }
        return mapOf("errorCode" to 0, "agreed" to true, "updated" to false)
    }

    /** An update only when a newer version was published for the package sent. */
    private fun appUpdate(request: JsonObject): Any {
        val packageName = request.str("packageName")
        val version = gameVersions[packageName]
        if (version == null || version.versionCode <= request.int("versionCode")) return ok()
        return mapOf(
            "errorCode" to 0, "data" to mapOf(
                "packageName" to packageName, "versionCode" to version.versionCode,
                "versionName" to version.versionCode.toString(), "apkUrl" to version.apkUrl
            )
        )
    }

    private fun apkInfo(request: JsonObject): Any {
        val apk = serviceApk
        if (apk == null || apk.get("versionCode").asInt <= request.int("versionCode")) return ok()
        return mapOf("errorCode" to 0, "data" to apk)
    }
}
