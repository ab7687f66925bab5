// Stand-in for the tanwan host's HTTP request (com.tanwan.gamesdk.net.http.TwHttpRequest), which is not
// here. Written from its caller Tsdk.consumeGoods: build() makes it, execute(callback) sends it.
// The POST runs on a background thread; the callback is called on the main thread. The URL's scheme,
// host and port are replaced by the "tanwan.http.base" system property (see TwHttpUtils).
// The encrypt flag is sent as the header "X-Tw-Encrypt" (the stand-in has no host key to encrypt with).
package com.tanwan.gamesdk.net.http

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

class TwHttpRequest internal constructor(
    val url: String,
    val encrypt: Boolean,
    val params: Map<String, String?>
) {
    /** Sent as the header "X-Request-Id" and handed back to onSucceed as responseId. */
    val requestId: String = UUID.randomUUID().toString()

    fun execute(callback: CommomCallBack?) {
        Thread({
            val (code, body) = post()
            Handler(Looper.getMainLooper()).post {
                if (code in 200..299) {
                    callback?.onSucceed(body, requestId, this)
                } else {
                    callback?.onFailure(code, body)
                }
            }
        }, "TwHttpRequest").start()
    }

    /** Returns the HTTP status and body, or -1 and the reason when no answer came. */
    private fun post(): Pair<Int, String> {
        val base = System.getProperty(TwHttpUtils.BASE_PROPERTY)
        if (base.isNullOrEmpty()) {
            return -1 to "${TwHttpUtils.BASE_PROPERTY} is not set, request not sent: $url"
        }
        return try {
            val target = rebase(base)
            val form = params.entries.joinToString("&") { (k, v) ->
                URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v ?: "", "UTF-8")
            }.toByteArray(Charsets.UTF_8)
            Log.i(TAG, "POST $target")
            val conn = URL(target).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                conn.setRequestProperty("X-Request-Id", requestId)
                conn.setRequestProperty("X-Tw-Encrypt", if (encrypt) "1" else "0")
                conn.outputStream.use { it.write(form) }
                val code = conn.responseCode
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                code to (stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: "")
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            Log.e(TAG, "POST failed: $e")
            -1 to (e.message ?: e.toString())
        }
    }

    private fun rebase(base: String): String {
        val original = URI(url)
        val path = original.rawPath ?: ""
        val query = original.rawQuery?.let { "?$it" } ?: ""
        return base.trimEnd('/') + path + query
    }

    private companion object {
        const val TAG = "TwHttpRequest"
        const val TIMEOUT_MS = 15_000
    }
}
