/*
 * Counts down the remaining play time in one-second ticks and, when it runs out, shows the core's
 * game-over dialog, whose answer calls the current callback's onExit. Every updateRemainSeconds
 * call sets a new length, rebuilds the timer and starts it again, so the latest call always wins.
 */
package com.hihonor.gamecenter.gamesdk.sdk.fallback.anti

import com.hihonor.gamecenter.fallback.init.AntiAddictionCallback
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.utils.CountDownController
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk

/**
 * Counts down the play time the core allows; at zero the core shows the game-over dialog, and once
 * it answers the game is told to exit through [AntiAddictionCallback.onExit].
 */
object AntiAddictionManager {

    private const val TAG = "AntiAddictionManager"

    /**
     * Read only when the dialog answers, so a callback set after the countdown started is still
     * the one told; when it is null the exit goes unheard.
     */
    var callback: AntiAddictionCallback? = null

    private val controller = CountDownController()
        .setCountDownInterval(1000L)
        .setOnFinishListener(object : CountDownController.OnFinishListener {
            override fun onFinish() {
                SDKLog.d(TAG, "play time is over")
                GCJointSdk.showGameOverDialog(AppContextProvider.sAppContext) {
                    callback?.onExit()
                }
            }
        })

    /**
     * Restarts the countdown from [remainSeconds]; call on the UI thread.
     */
    fun updateRemainSeconds(remainSeconds: Long) {
        SDKLog.d(TAG, "remain seconds $remainSeconds")
        // Seconds become milliseconds: 90 remaining gives 90 000 ms.
        controller.setMillisInFuture(remainSeconds * 1000L)
        // The length is set, the timer is rebuilt and then it is started; the started timer uses
        // the new length.
        controller.recreateTimer()
        controller.start()
    }
}
