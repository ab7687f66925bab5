package com.hihonor.gamecenter.fallback.core.dialog

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.util.concurrent.ConcurrentHashMap

/**
 * 透明的宿主 Activity: 由 client_start_dialog_activity 经 SDK 的 ActivityLauncher 启动,
 * 按 intent 中的 task_queue_key 找到任务队列, 依次显示队列中的弹窗
 */
class DialogActivity : Activity() {

    private var queue: DialogTaskQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog theme would close the empty host on a touch outside its window.
        setFinishOnTouchOutside(false)
        attachQueue(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        attachQueue(intent)
    }

    private fun attachQueue(intent: Intent?) {
        val key = intent?.getIntExtra(KEY_TASK_QUEUE, 0) ?: 0
        val taskQueue = queueIds[key]
        SDKLog.i(TAG, "attach queue key:$key, queue:${taskQueue?.hashCode()}")
        if (taskQueue == null) {
            // The queue stopped or finished before the activity came up.
            finish()
            return
        }
        queue = taskQueue
        // Only one host per queue: an older one left without a dialog closes.
        val previous = activities.put(taskQueue, this)
        if (previous != null && previous !== this) {
            previous.finish()
        }
        taskQueue.showNext()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        queue?.activityDialog?.takeIf { it.isShowing }?.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        val taskQueue = queue ?: return
        if (activities[taskQueue] === this) {
            activities.remove(taskQueue)
        }
        // A dialog still showing here goes with this activity; its dismissal moves the queue on,
        // which starts a new host for what is left.
        val dialog = taskQueue.activityDialog
        if (dialog != null && dialog.dialogTask?.context === this) {
            dialog.dismiss()
        }
    }

    companion object {
        private const val TAG = "DialogActivity"
        private const val KEY_TASK_QUEUE = "task_queue_key"

        /**
         * The live host activity of each queue.
         */
        val activities: MutableMap<DialogTaskQueue, DialogActivity> = ConcurrentHashMap()

        /**
         * Queue id (the task_queue_key extra) to queue, put before the activity is started.
         */
        val queueIds: MutableMap<Int, DialogTaskQueue> = ConcurrentHashMap()
    }
}
