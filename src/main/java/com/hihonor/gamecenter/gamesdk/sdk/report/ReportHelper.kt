/*
 * Wraps three kinds of event in an EventBean and hands each one to ApiManager.reportData with the
 * app context.
 */
package com.hihonor.gamecenter.gamesdk.sdk.report

import com.hihonor.gamecenter.gamesdk.common.framework.data.EventBean
import com.hihonor.gamecenter.gamesdk.sdk.ApiManager
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import org.json.JSONObject

/**
 * Reports SDK events to the core on the remote path (server_report_data).
 */
object ReportHelper {

    /** The install-permission guide was shown; [reportFrom] is "1" for a speed install, "2" otherwise. */
    fun report(reportFrom: String) {
        ApiManager.reportData(AppContextProvider.sAppContext, EventBean("install_permission_guide", reportFrom))
    }

    fun reportFailure(code: Int, message: String?) {
        // Both init events carry a JSON body built by toJson, under different event names.
        ApiManager.reportData(AppContextProvider.sAppContext, EventBean("init_service_failure", toJson(code, message)))
    }

    fun reportFailureDetail(code: Int, message: String?) {
        ApiManager.reportData(AppContextProvider.sAppContext, EventBean("init_service_status", toJson(code, message)))
    }

    /**
     * For example, code 7 with a null message gives {"code":7,"message":""}; null becomes an empty
     * string because JSONObject.put with null removes the key.
     */
    private fun toJson(code: Int, message: String?): String =
        JSONObject().put("code", code).put("message", message ?: "").toString()
}
