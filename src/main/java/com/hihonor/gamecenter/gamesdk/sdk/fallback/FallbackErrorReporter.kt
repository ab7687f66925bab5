/*
 * Turns a code and message into a small JSON event and sends it through
 * FallbackApiManager.reportData, stamped with the origin last given to setFrom.
 */
package com.hihonor.gamecenter.gamesdk.sdk.fallback

import com.hihonor.gamecenter.gamesdk.common.framework.data.EventBean
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import org.json.JSONObject

/**
 * Reports why the fallback runs (the remote path's failure) and the fallback's own service
 * failures to the in-process core, tagged with where the init came from.
 */
object FallbackErrorReporter {

    /**
     * Empty until setFrom runs; each event reads it at send time.
     */
    private var from = ""

    fun setFrom(from: String) {
        this.from = from
    }

    fun recordStatus(code: Int, message: String?) {
        send("init_service_status", code, message)
    }

    fun recordFailure(code: Int, message: String?) {
        send("init_service_failure", code, message)
    }

    private fun send(eventId: String, code: Int, message: String?) {
        // A null message is sent as an empty string, so code 5 with origin "x" gives
        // {"code":5,"message":"","from":"x"}.
        val data = JSONObject().put("code", code).put("message", message ?: "").put("from", from)
        FallbackApiManager.reportData(AppContextProvider.sAppContext, EventBean(eventId, data.toString()))
    }
}
