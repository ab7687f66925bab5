/*
 * Runs a heartbeat that reschedules itself on the UI thread. reset posts one beat after frequency
 * seconds, and each beat calls GCJointSdk.getHeartbeat with type 1 and the current listener, then
 * calls reset to queue the next one. Only one beat is ever pending, because reset first removes
 * the queued one. A single lazily created instance holds the one Schedule.
 */
package com.hihonor.gamecenter.gamesdk.sdk.fallback.heartbeat

import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.download.MultipleExecutor
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore
import com.hihonor.gamecenter.gcjointsdk.UnionGameListener
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk

/**
 * Sends the heartbeat (type 1) every SdkSettingsStore.frequency seconds on the path GCJointSdk is
 * connected through; the core answers whether the player is still logged in.
 */
class HeartbeatManager private constructor() {

    /** Told when a heartbeat answers logged out. */
    var listener: UnionGameListener? = null

    /**
     * Schedule is an inner class, so each beat reads the outer listener at that moment and picks
     * up a listener that was set later.
     */
    private val manager = Schedule()

    fun getManager(): Schedule = manager

    inner class Schedule {
        /**
         * One Runnable object is kept so that removeUiCallbacks can find and drop the same pending
         * post.
         */
        private val beat = Runnable { beat() }

        /**
         * Drops the pending beat and starts counting the period again.
         */
        fun reset() {
            MultipleExecutor.removeUiCallbacks(beat)
            // frequency is read on every reset, so a changed setting applies from the next period;
            // for example, 30 gives 30 000 ms.
            MultipleExecutor.runOnUiPostDelayed(beat, SdkSettingsStore.frequency * 1000L)
            SDKLog.d(TAG, "heartbeat every ${SdkSettingsStore.frequency}s")
        }

        private fun beat() {
            GCJointSdk.getHeartbeat(AppContextProvider.sAppContext, 1, listener)
            // Each beat queues the next one, so beats repeat every period without any further call
            // from outside.
            reset()
        }
    }

    companion object {
        private const val TAG = "HeartbeatManager"

        @JvmStatic
        val instance: HeartbeatManager by lazy { HeartbeatManager() }
    }
}
