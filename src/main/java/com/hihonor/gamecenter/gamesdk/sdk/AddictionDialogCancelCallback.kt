/*
 * Handles a cancel that carries no data by writing one fixed debug line to the log, and does
 * nothing else.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 沉迷防控取消回调
 */
internal object AddictionDialogCancelCallback : () -> Unit {
    override fun invoke() {
        SDKLog.d("ApiManager", "startShowAddictionDialog is canceled")
    }
}
