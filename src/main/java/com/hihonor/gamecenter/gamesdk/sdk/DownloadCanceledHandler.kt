/*
 * No-argument callback for a cancelled download result update; it only writes a debug line.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object DownloadCanceledHandler : () -> Unit {
    override fun invoke() {
        SDKLog.d(
            "ApiManager", "downLoadResultUpdate is canceled"
        )
    }
}
