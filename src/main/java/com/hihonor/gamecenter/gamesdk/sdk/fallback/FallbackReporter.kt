/*
 * Sends SDK events straight to the in-process core through FallbackApiManager.reportData, with no
 * callback to the caller.
 */
package com.hihonor.gamecenter.gamesdk.sdk.fallback

import com.hihonor.gamecenter.gamesdk.common.framework.data.EventBean
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider

/**
 * Reports SDK events to the in-process core (server_report_data).
 */
object FallbackReporter {

    /** The install-permission guide was shown; [reportFrom] is "1" for a speed install, "2" otherwise. */
    fun report(reportFrom: String) {
        // reportFrom is sent unchanged as the event data.
        FallbackApiManager.reportData(AppContextProvider.sAppContext, EventBean("install_permission_guide", reportFrom))
    }
}
