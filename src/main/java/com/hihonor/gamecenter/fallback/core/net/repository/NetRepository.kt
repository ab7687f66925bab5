/*
 * Wraps every call the fallback core makes to the platform and analytics servers. Each public
 * method picks a path under UrlConfig.gcUrl or UrlConfig.haUrl, a body and an answer class, then
 * funnels into post. Most bodies first pass through fill, which writes the session's package,
 * account, SDK version and device values onto the request object itself. post serializes the body
 * on the calling thread, runs execute on a TaskRunner worker, and turns the parsed bean into
 * success or failure for the callback. execute opens one HttpURLConnection per call and
 * disconnects it in a finally block.
 */
package com.hihonor.gamecenter.fallback.core.net.repository

import android.os.Build
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.hihonor.gamecenter.fallback.core.bean.ApkDownloadInfoBean
import com.hihonor.gamecenter.fallback.core.bean.ApkInfoReq
import com.hihonor.gamecenter.fallback.core.bean.BaseRespBean
import com.hihonor.gamecenter.fallback.core.bean.BindPlayerResp
import com.hihonor.gamecenter.fallback.core.bean.CommonDataBean
import com.hihonor.gamecenter.fallback.core.bean.CommonDataReq
import com.hihonor.gamecenter.fallback.core.bean.ConfigReq
import com.hihonor.gamecenter.fallback.core.bean.GetActivitiesConfigResp
import com.hihonor.gamecenter.fallback.core.bean.GetAppsUpdateResp
import com.hihonor.gamecenter.fallback.core.bean.ReportCancelEventReq
import com.hihonor.gamecenter.fallback.core.bean.ReportCancelEventResp
import com.hihonor.gamecenter.fallback.core.bean.SelfUpdateReq
import com.hihonor.gamecenter.fallback.core.bean.beanBase.BaseReqs
import com.hihonor.gamecenter.fallback.core.net.utils.CommonUtils
import com.hihonor.gamecenter.fallback.core.net.utils.DeviceUtils
import com.hihonor.gamecenter.fallback.core.net.utils.ResultCallback
import com.hihonor.gamecenter.fallback.core.net.utils.UrlConfig
import com.hihonor.gamecenter.fallback.core.report.ReportCallback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.utils.TaskRunner
import com.hihonor.gamecenter.gamesdk.common.framework.data.CpLoginRequestBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.CpLoginResultBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.net.HttpURLConnection
import java.net.URL

/**
 * HTTP to the platform server (UrlConfig.gcUrl) with JSON bodies. Requests run on a background
 * thread; answers reach the callback on the main thread. An answer whose errorCode is not 0 and
 * any transport error arrive at onFailure.
 */
class NetRepository(private val session: Session) {

    /**
     * Answer of the platform login: the token and the game's account ids.
     */
    class CpLoginResp(
        @Expose
        @SerializedName("token")
        var token: String? = null,
        @Expose
        @SerializedName("data")
        var data: CpLoginResultBean? = null,
    ) : BaseRespBean()

    /**
     * Answer of the real-name query and verification.
     */
    class RealNameResp(
        @Expose
        @SerializedName("realName")
        var realName: Boolean = false,
        @Expose
        @SerializedName("adult")
        var adult: Boolean = false,
        /** Play time a minor has left today, for the anti-addiction countdown. */
        @Expose
        @SerializedName("remainSeconds")
        var remainSeconds: Long? = null,
    ) : BaseRespBean()

    /**
     * Answer of the privacy query: agreed tells whether the device agreed at all, updated whether
     * a newer statement waits for the user's agreement.
     */
    class PrivacyResp(
        @Expose
        @SerializedName("agreed")
        var agreed: Boolean = false,
        @Expose
        @SerializedName("updated")
        var updated: Boolean = false,
        @Expose
        @SerializedName("title")
        var title: String? = null,
        @Expose
        @SerializedName("desc")
        var desc: String? = null,
    ) : BaseRespBean()

    /**
     * One Gson instance serves every request. Gson instances may be shared across threads, which
     * post relies on: it serializes on the caller's thread and parses on worker threads.
     */
    private val gson = Gson()

    fun login(request: CpLoginRequestBean, callback: ResultCallback<CpLoginResp>) {
        /**
         * The login body is sent as given, without fill, so only the fields the caller set on
         * CpLoginRequestBean go out.
         */
        post(UrlConfig.gcUrl, PATH_LOGIN, request, CpLoginResp::class.java, callback)
    }

    fun queryRealName(callback: ResultCallback<RealNameResp>) {
        // Sends a fresh CommonDataReq that carries what fill writes: package, account id, device
        // model, language and SDK version.
        post(UrlConfig.gcUrl, PATH_REAL_NAME_QUERY, fill(CommonDataReq()), RealNameResp::class.java, callback)
    }

    fun verifyRealName(callback: ResultCallback<RealNameResp>) {
        // Same body as queryRealName on another path. RealNameChecker calls this again each time
        // the real-name notification is dismissed.
        post(UrlConfig.gcUrl, PATH_REAL_NAME_VERIFY, fill(CommonDataReq()), RealNameResp::class.java, callback)
    }

    fun queryPrivacy(callback: ResultCallback<PrivacyResp>) {
        // Like the real-name calls, the body is a fresh CommonDataReq filled from the session.
        post(UrlConfig.gcUrl, PATH_PRIVACY_QUERY, fill(CommonDataReq()), PrivacyResp::class.java, callback)
    }

    fun signPrivacy(agreed: Boolean, callback: ResultCallback<PrivacyResp>) {
        // Signing uses a plain map rather than fill, so the body holds only agreed and pkgName.
        // ReportHelper.updateDialog calls this after the privacy dialog.
        val body = mapOf("agreed" to agreed, "pkgName" to session.packageName)
        post(UrlConfig.gcUrl, PATH_PRIVACY_SIGN, body, PrivacyResp::class.java, callback)
    }

    fun requestAppUpdate(request: SelfUpdateReq, callback: ResultCallback<GetAppsUpdateResp>) {
        // fill writes into the caller's own request object and returns it, so the caller's
        // SelfUpdateReq carries the session values after this call.
        post(UrlConfig.gcUrl, PATH_APP_UPDATE, fill(request), GetAppsUpdateResp::class.java, callback)
    }

    fun requestActivityConfig(request: ConfigReq, callback: ResultCallback<GetActivitiesConfigResp>) {
        post(UrlConfig.gcUrl, PATH_ACTIVITY_CONFIG, fill(request), GetActivitiesConfigResp::class.java, callback)
    }

    fun queryApkInfo(request: ApkInfoReq, callback: ResultCallback<ApkDownloadInfoBean>) {
        // The answer's data field holds the downloadUrl and versionCode that UpdateChecker reads.
        post(UrlConfig.gcUrl, PATH_APK_INFO, fill(request), ApkDownloadInfoBean::class.java, callback)
    }

    /**
     * Heartbeat.
     */
    fun upload(request: CommonDataReq, callback: ResultCallback<CommonDataBean>) {
        post(UrlConfig.gcUrl, PATH_HEARTBEAT, fill(request), CommonDataBean::class.java, callback)
    }

    /**
     * Tells the server the play session is no longer valid.
     */
    fun send(request: CommonDataReq, callback: ResultCallback<CommonDataBean>) {
        post(UrlConfig.gcUrl, PATH_INVALID, fill(request), CommonDataBean::class.java, callback)
    }

    fun report(request: ReportCancelEventReq, callback: ResultCallback<ReportCancelEventResp>) {
        post(UrlConfig.gcUrl, PATH_EVENT, fill(request), ReportCancelEventResp::class.java, callback)
    }

    fun bindPlayer(request: Any, callback: ResultCallback<BindPlayerResp>) {
        // bindPlayer and reportGameInfo take any object and send it without fill, so nothing from
        // the session is added to the body.
        post(UrlConfig.gcUrl, PATH_BIND_PLAYER, request, BindPlayerResp::class.java, callback)
    }

    /**
     * Sends the player's role data; the answer's head decides success.
     */
    fun reportGameInfo(request: Any, callback: ReportCallback) {
        // The CommonDataBean payload is dropped. Only success, or the failing code and message,
        // reach the ReportCallback.
        post(UrlConfig.gcUrl, PATH_GAME_INFO, request, CommonDataBean::class.java,
            object : ResultCallback<CommonDataBean> {
                override fun onSuccess(t: CommonDataBean) {
                    callback.onSuccess()
                }

                override fun onFailure(code: Int, message: String) {
                    callback.onFailure(code, message)
                }
            })
    }

    /**
     * Sends one analytics event to UrlConfig.haUrl; the answer is only logged.
     */
    fun reportEvent(event: Map<String, Any?>) {
        // Parsed only as BaseRespBean, so a non-zero errorCode still counts as a failure and is
        // logged. No caller hears the outcome.
        post(UrlConfig.haUrl, PATH_HA_EVENT, event, BaseRespBean::class.java,
            object : ResultCallback<BaseRespBean> {
                override fun onSuccess(t: BaseRespBean) {
                    SDKLog.d(TAG, "event reported")
                }

                override fun onFailure(code: Int, message: String) {
                    SDKLog.d(TAG, "event report fail $code $message")
                }
            })
    }

    /**
     * Returns the same object it was given, mutated. A null Build.MODEL becomes an empty string,
     * and the language is read from DeviceUtils at call time. Filling twice rewrites the fields
     * with the session's current values.
     */
    private fun <T : BaseReqs> fill(request: T): T {
        request.pkgName = session.packageName
        request.openId = session.accountId
        request.deviceModel = Build.MODEL ?: ""
        request.language = DeviceUtils.getLanguageTag()
        request.sdkVersion = session.sdkVersion
        return request
    }

    private fun <T : BaseRespBean> post(
        baseUrl: String,
        path: String,
        body: Any,
        clazz: Class<T>,
        callback: ResultCallback<T>
    ) {
        // Serialized before the hop to the worker, so the body sent reflects the object at call
        // time, not any later change by the caller.
        val json = gson.toJson(body)
        TaskRunner.execute {
            // code stays -1 unless the server itself answered with a non-zero errorCode. Transport
            // errors, non-200 statuses, and empty or malformed bodies all report -1.
            var code = -1
            var message: String
            var result: T? = null
            try {
                // Trailing slashes are trimmed from the base so exactly one slash joins it to the
                // path. A base with or without a final slash gives the same URL.
                val text = execute(baseUrl.trimEnd('/') + "/" + path, json)
                // Gson returns null for an empty body, which becomes the "empty response" failure.
                // Malformed JSON throws and lands in the catch below.
                val bean = gson.fromJson(text, clazz)
                if (bean == null) {
                    message = "empty response"
                } else if (bean.errorCode != 0) {
                    // Example: an answer with errorCode 1001 and no errorMessage reaches
                    // onFailure(1001, "").
                    code = bean.errorCode
                    message = bean.errorMessage ?: ""
                } else {
                    result = bean
                    message = ""
                }
            } catch (e: Exception) {
                SDKLog.e(TAG, "$path error: $e")
                // Example: a status 500 thrown by execute arrives as onFailure(-1, "http 500").
                message = e.message ?: e.toString()
            }
            // A captured var cannot be smart-cast inside the lambda, so result is copied to a val
            // that can be null-checked there.
            val answer = result
            // Exactly one of onSuccess or onFailure is posted for each request.
            TaskRunner.post {
                if (answer != null) {
                    callback.onSuccess(answer)
                } else {
                    callback.onFailure(code, message)
                }
            }
        }
    }

    private fun execute(url: String, json: String): String {
        // One connection per request. The finally block disconnects it whether the call returns or
        // throws.
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            // The same limit applies separately to connecting and to each blocking read, so a slow
            // answer can take longer than TIMEOUT_MILLIS in total.
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Every request, analytics events included, carries the session's login token and a
            // fresh random trace id.
            connection.setRequestProperty("x-token", session.getLoginToken())
            connection.setRequestProperty("x-trace-id", CommonUtils.randomUuid())
            // The body is written as UTF-8, and use closes the stream before responseCode is read.
            connection.outputStream.use { it.write(json.toByteArray(CommonUtils.getUtf8Charset())) }
            val status = connection.responseCode
            // Any status other than 200 is an error here, so even 204 fails with the message "http
            // 204".
            if (status != HttpURLConnection.HTTP_OK) {
                throw java.io.IOException("http $status")
            }
            // The whole answer is read into memory and decoded as UTF-8, whatever charset the
            // server declares.
            return connection.inputStream.use { String(it.readBytes(), CommonUtils.getUtf8Charset()) }
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TAG = "NetRepository"
        const val TIMEOUT_MILLIS = 10000
        /**
         * Paths are relative and joined to UrlConfig.gcUrl by post. Only PATH_HA_EVENT goes to
         * UrlConfig.haUrl.
         */
        const val PATH_LOGIN = "game/union/login/v1/cpLogin"
        const val PATH_REAL_NAME_QUERY = "game/union/realname/v1/query"
        const val PATH_REAL_NAME_VERIFY = "game/union/realname/v1/verify"
        const val PATH_PRIVACY_QUERY = "game/union/privacy/v1/query"
        const val PATH_PRIVACY_SIGN = "game/union/privacy/v1/sign"
        const val PATH_APP_UPDATE = "game/union/app/v1/update"
        const val PATH_ACTIVITY_CONFIG = "game/union/config/v1/activities"
        const val PATH_APK_INFO = "game/union/apk/v1/info"
        const val PATH_HEARTBEAT = "game/union/play/v1/heartbeat"
        const val PATH_INVALID = "game/union/play/v1/invalid"
        const val PATH_EVENT = "game/union/event/v1/report"
        const val PATH_BIND_PLAYER = "game/union/player/v1/bind"
        const val PATH_GAME_INFO = "game/union/role/v1/report"
        const val PATH_HA_EVENT = "ha/v1/event"
    }
}
