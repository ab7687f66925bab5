/*
 * Starts an activity given by package and class name through whatever Activity ActivityDispatcher
 * hands to runWithActivity, passing taskQueueKey as the "task_queue_key" extra.
 */
package com.hihonor.gamecenter.gamesdk.sdk.startactivity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.hihonor.gamecenter.gamesdk.sdk.ActivityDispatcher
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 辅助类，用于封装启动 Activity 的相关操作（如 Intent 设置、跳转逻辑）。
 */
class ActivityLauncher (
    private val packageName: String,
    private val activityName: String,
    private val taskQueueKey: Int
) {
    fun launch() {
        ActivityDispatcher.instance.runWithActivity { activity: Activity ->
            val intent = Intent().apply {
                setClassName(packageName, activityName)
                putExtra("task_queue_key", taskQueueKey)
            }
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // A missing target activity is only logged, so launch() never throws
                // ActivityNotFoundException to its caller.
                SDKLog.e("ActivityLauncher", "showDialogActivity failed: ${e.message}")
            }
            // Zero for both animations asks for no transition, and this runs even when the start
            // failed.
            activity.overridePendingTransition(0, 0)
        }
    }

    companion object
}
