/*
 * Cancels every interceptor of its session whenever it receives a broadcast, whatever the action.
 */
package com.hihonor.gamecenter.fallback.core.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * Hears the Honor account being removed from the device. Each init step of the session is
 * cancelled, so a running init ends with the step's REMOVE_ACCOUNT error.
 */
class HonorAccountReceiver(private val session: Session) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        SDKLog.i(TAG, "onReceive -> ${intent?.action}")
        // Iterates over a copy, so the session's interceptor list may change while cancel runs
        // without disturbing the loop.
        for (interceptor in session.interceptors.toList()) {
            interceptor.cancel()
        }
    }

    companion object {
        private const val TAG = "HAReceiver"
    }
}
