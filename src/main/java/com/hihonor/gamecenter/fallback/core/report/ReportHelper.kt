/*
 * Every public method builds an event name and field map and funnels into send. send drops the
 * event when stopped, adds the session's common fields, and hands the body to
 * NetRepository.reportEvent without waiting for an answer. cancel pauses sending and reset resumes
 * it, while destroy stops it for good because reset copies destroyed into stopped. updateDialog
 * and logout also act on the session beyond reporting.
 */
package com.hihonor.gamecenter.fallback.core.report

import android.os.Build
import com.hihonor.gamecenter.fallback.core.net.repository.NetRepository
import com.hihonor.gamecenter.fallback.core.net.utils.ResultCallback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * Sends a session's analytics events (init steps, dialogs, exposures and clicks) to the
 * analytics server. Nothing is sent after cancel or destroy.
 */
class ReportHelper(private val session: Session) {

    /**
     * Gates send. Set by cancel and destroy, cleared by reset unless destroyed.
     */
    @Volatile
    private var stopped = false

    /**
     * Remembers destroy, so that reset cannot turn sending back on.
     */
    @Volatile
    private var destroyed = false

    /**
     * One init step: step and subStep name it, duration is in milliseconds; a non-zero code
     * marks a failure.
     */
    fun report(
        step: String,
        subStep: String,
        duration: Long,
        type: String? = null,
        code: Int = 0,
        message: String? = null
    ) {
        // Example: code 0 gives success 1. Any other code, negative ones included, gives success
        // 0, with the code kept in its own field.
        send(
            "init_step", mapOf(
                "step" to step, "subStep" to subStep, "duration" to duration, "type" to type,
                "success" to if (code == 0) 1 else 0, "code" to code, "message" to message
            )
        )
    }

    fun reportResult(
        step: String,
        subStep: String,
        duration: Long,
        type: String? = null,
        code: Int = 0,
        message: String? = null
    ) {
        // Sends the same init_step event as report.
        report(step, subStep, duration, type, code, message)
    }

    /**
     * The update dialog's outcome: openType "1" confirm, "2" cancel.
     */
    fun report(openType: String, src: String, extend: String, isForce: Boolean, result: String = "") {
        send(
            "update_dialog", mapOf(
                "openType" to openType, "src" to src, "extend" to extend,
                "isForce" to isForce, "result" to result
            )
        )
    }

    /**
     * A failed server request: its code, path and message.
     */
    fun report(code: String, path: String, message: String) {
        send("request_fail", mapOf("code" to code, "path" to path, "message" to message))
    }

    fun report(status: Int?, message: String?) {
        send("sdk_init_status", mapOf("status" to status, "message" to message))
    }

    /**
     * The privacy dialog was shown, and agreed or not. An agreement is also signed at the
     * platform server.
     */
    fun updateDialog(isShow: Boolean, isAgree: Boolean) {
        send("privacy_dialog", mapOf("show" to isShow, "agree" to isAgree))
        // The sign request goes out even when send dropped the event because the helper is
        // stopped.
        session.netRepository.signPrivacy(isAgree, object : ResultCallback<NetRepository.PrivacyResp> {
            override fun onSuccess(t: NetRepository.PrivacyResp) {
                SDKLog.d(TAG, "privacy signed $isAgree")
            }

            override fun onFailure(code: Int, message: String) {
                SDKLog.e(TAG, "privacy sign fail $code $message")
            }
        })
    }

    fun reportExpose(type: String, activityCode: String) {
        send("expose", mapOf("type" to type, "activityCode" to activityCode))
    }

    fun reportClick(type: String, activityCode: String) {
        send("click", mapOf("type" to type, "activityCode" to activityCode))
    }

    fun track(eventId: String, extras: Map<String, Any?>) {
        send(eventId, extras)
    }

    /**
     * The account was logged out from the server side: the logout is reported and the session's
     * login values are cleared.
     */
    fun logout() {
        // send builds the body before resetChannelInfo runs, so the event carries the account id
        // the session held at logout.
        send("logout", emptyMap())
        session.resetChannelInfo()
    }

    /**
     * Sends again after a cancel, e.g. when an unbound session is used again. A destroyed session
     * stays silent.
     */
    fun reset() {
        // After cancel this sets stopped back to false; after destroy it stays true.
        stopped = destroyed
    }

    fun cancel() {
        stopped = true
    }

    fun destroy() {
        destroyed = true
        stopped = true
    }

    private fun send(event: String, fields: Map<String, Any?>) {
        if (stopped) {
            SDKLog.d(TAG, "stopped, drop $event")
            return
        }
        // A copy, so the caller's map is untouched. The common keys below overwrite same-named
        // keys in fields, so track cannot change event, pkgName or time.
        val body = HashMap<String, Any?>(fields)
        body["event"] = event
        body["pkgName"] = session.packageName
        body["openId"] = session.accountId
        body["sdkVersion"] = session.sdkVersion
        body["deviceModel"] = Build.MODEL
        // Client clock in epoch milliseconds at the moment of send.
        body["time"] = System.currentTimeMillis()
        session.netRepository.reportEvent(body)
    }

    private companion object {
        const val TAG = "ReportHelper"
    }
}
