/*
 * Handles a cancel that carries no data by writing one fixed debug line to the log, and does
 * nothing else.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 应用退到后台取消回调
 */
internal object Background2InvisibleCancelCallback : () -> Unit {
    override fun invoke() {
        SDKLog.d("ApiManager", "sdkRunBackground2Invisible is canceled")
    }
}
