/*
 * Posts activity-bound work to the UI thread through one lazily built shared instance. The block
 * gets whatever activity ActivityTracker reports as top when the post runs.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import android.app.Activity
import com.hihonor.gamecenter.gamesdk.sdk.download.MultipleExecutor
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * Runs work that needs an activity (starting pages, installs, jumps) on the UI thread with the
 * game's top activity as ActivityTracker sees it.
 */
class ActivityDispatcher private constructor() {

    /**
     * With no live activity the block is dropped and logged.
     */
    fun runWithActivity(block: (Activity) -> Unit) {
        MultipleExecutor.runOnUiThread {
            // This is read on the UI thread, so the activity is the one on top when the block
            // runs, not when it was posted.
            val activity = ActivityTracker.getTopActivity()
            if (activity == null) {
                SDKLog.e(TAG, "no activity to run on")
            } else {
                block(activity)
            }
        }
    }

    companion object {
        private const val TAG = "ActivityDispatcher"

        @JvmStatic
        val instance: ActivityDispatcher by lazy { ActivityDispatcher() }
    }
}
