/*
 * Ends the wrapped session whenever any broadcast arrives, without checking the intent's action,
 * by calling onFinish(false, 2).
 */
package com.hihonor.gamecenter.fallback.core.session

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 用于监听一个会话的生命周期
 */
class SessionReceiver(private val session: Session) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        SDKLog.d(TAG, "onReceive -> $intent")
        session.onFinish(false, 2)
    }

    companion object {
        private const val TAG = "CSWR"

    }
}
