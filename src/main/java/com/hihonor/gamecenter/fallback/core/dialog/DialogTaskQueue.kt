/*
 * Keeps a FIFO of DialogTask and shows one dialog at a time, either inside the DialogActivity
 * mapped to this queue or as an overlay window, depending on the head task's hostType. enqueue
 * starts the chain with a visibility check through session.core.checkSdkVisible. When the SDK is
 * visible, a type 0 head registers the queue and launches DialogActivity, and showNext later
 * builds the dialog there; any other type is shown in a system window right away. Each dialog's
 * dismiss callback posts a delayed ACTIVITY_DISMISS or SYSTEM_DISMISS message to the main-thread
 * handler, and that message pulls the next task, so the queue advances on dismissal. stopped
 * blocks showing permanently, while hungUp pauses it until a visibility check answers true.
 */
package com.hihonor.gamecenter.fallback.core.dialog

import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.WindowManager
import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.common.framework.data.DialogActivityBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.util.LinkedList

/**
 * 处理保活的 Activity 或系统窗窗口上下文中显示 dialog, 且确保效果一致
 * 保证当前只有一个 dialog 在显示, 新的任务会被放入等待队列中, 等待前一个弹窗消失后才会进入等待队列依次显示
 */
class DialogTaskQueue(
    private val session: Session
) {
    /**
     * Identity-based key under which DialogActivity.queueIds maps back to this queue; it is also
     * passed in the DialogActivityBean that launches the activity.
     */
    private val queueId: Int = hashCode()
    private val taskQueue = LinkedList<DialogTask<*>>()
    /**
     * Set only by stop and never cleared; showNext, onSdkVisible and showNextFromSystemDialog all
     * return early once it is set.
     */
    private var stopped = false
    /**
     * Set by hangup and cleared only in onSdkVisible, so a paused queue resumes on the next
     * visibility check that answers true.
     */
    private var hungUp = false
    /**
     * When false, dismissing a system-window dialog does not schedule the next one; the
     * activity-dialog path does not read it.
     */
    var nextEnabled = true
    /**
     * Bound to the main looper, so posted steps and dismiss messages all run on the UI thread in
     * posting order.
     */
    private val handler = TaskHandler(Looper.getMainLooper())

    @Volatile
    var activityDialog: CallbackDialog? = null
        private set

    @Volatile
    var systemDialog: CallbackDialog? = null

    /**
     * True while a show chain is running; enqueue only starts a new visibility check when it is
     * false. It drops back to false when the queue is found empty, or when the activity is gone
     * and nothing is left.
     */
    private var nextScheduled = false


    @Synchronized
    fun hangup() {
        SDKLog.d(TAG, "hangup -> $hungUp")
        if (hungUp) {
            return
        }
        val dialog = systemDialog
        if (dialog != null) {
            hungUp = true
            SDKLog.i(TAG, "hangup finish dialog: @${dialog.hashCode()}")
            scheduleDismissSystem()
            handler.postDelayed({
                checkVisibleAndShow()
            }, 2000)
        } else {
            SDKLog.d(TAG, "current system dialog is null")
        }
    }

    @Synchronized
    fun size(): Int {
        return taskQueue.size
    }

    /**
     * The hasMessages guard keeps at most one pending ACTIVITY_DISMISS, so repeated dismissals
     * within the 3000 ms window collapse into a single showNext.
     */
    private fun scheduleActivityDismiss() {
        if (!handler.hasMessages(ACTIVITY_DISMISS)) {
            SDKLog.d(TAG, "activity dialog dismiss delay")
            handler.sendMessageDelayed(
                Message.obtain().apply {
                    what = ACTIVITY_DISMISS
                }, 3000
            )
        } else {
            SDKLog.d(TAG, "activity dialog dismiss,has msg")
        }
    }

    /**
     * System-window counterpart with a 3000 ms delay, used after a DISMISS_DELAY dismissal; its
     * message leads to showNextFromSystemDialog.
     */
    private fun scheduleSystemDismiss() {
        if (!handler.hasMessages(SYSTEM_DISMISS)) {
            SDKLog.d(TAG, "system dialog dismiss delay")
            handler.sendMessageDelayed(
                Message.obtain().apply {
                    what = SYSTEM_DISMISS
                }, 3000
            )
        } else {
            SDKLog.d(TAG, "system dialog dismiss,has msg")
        }
    }

    /**
     * Same guard with a 300 ms delay; an already pending 3000 ms message is left in place rather
     * than shortened.
     */
    private fun scheduleActivityDismissSoon() {
        if (!handler.hasMessages(ACTIVITY_DISMISS)) {
            SDKLog.d(TAG, "activity dialog dismiss")
            handler.sendMessageDelayed(
                Message.obtain().apply {
                    what = ACTIVITY_DISMISS
                }, 300
            )
        } else {
            SDKLog.d(TAG, "activity dialog dismiss,has msg")
        }
    }

    /**
     * Zero delay still goes through the message queue, so showNext runs after the current dismiss
     * call returns; a slower message that is already pending wins.
     */
    private fun scheduleActivityDismissNow() {
        if (!handler.hasMessages(ACTIVITY_DISMISS)) {
            SDKLog.d(TAG, "activity dialog dismiss immediately")
            handler.sendMessageDelayed(
                Message.obtain().apply {
                    what = ACTIVITY_DISMISS
                }, 0
            )
        } else {
            SDKLog.d(TAG, "activity dialog dismiss,has msg")
        }
    }

    /**
     * Runs on each ACTIVITY_DISMISS message. It peeks first, so a system-window head stays queued,
     * the activity is finished and a fresh visibility check routes that head. Only when the mapped
     * DialogActivity is alive does it poll the head and show it there.
     */
    fun showNext() {
        if (stopped) {
            SDKLog.i(TAG, "show next, taskQueue is stop,@${hashCode()}")
            return
        }
        if (hungUp) {
            SDKLog.i(TAG, "show next, taskQueue is hangup,@${hashCode()}")
            return
        }
        val peek = taskQueue.peek()
        if (peek == null) {
            nextScheduled = false
            SDKLog.i(TAG, "show next,but peek taskQueue is empty,@${hashCode()}")
            scheduleFinishActivity()
            return
        }
        // host type 1: system window
        if (peek.hostType == 1) {
            SDKLog.i(TAG, "show next,but head task show on system window,@${hashCode()}")
            checkVisibleAndShow()
            scheduleFinishActivity()
            return
        }
        // If no live activity is registered for this queue, a non-empty queue restarts from the
        // visibility check, which relaunches the activity for an activity-hosted head.
        val activity = DialogActivity.activities[this]
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            SDKLog.i(
                TAG, "show next,but activity is finished,size:${taskQueue.size},@${activity.hashCode()}"
            )
            if (taskQueue.size > 0) {
                checkVisibleAndShow()
            } else {
                nextScheduled = false
            }
        } else {
            // poll normally returns the task just peeked; the null branch covers the queue being
            // emptied in between.
            val task = taskQueue.poll()
            if (task == null) {
                nextScheduled = false
                SDKLog.i(TAG, "show next,but taskQueue is empty,@${hashCode()}")
                scheduleFinishActivity()
                return
            }
            SDKLog.d(TAG, "show next ,@${hashCode()}")
            val dialog = task.createActivityDialog(activity)
            // A task dismissed while its dialog was being built has already been polled, so it is
            // dropped and the next head goes through the visibility check instead.
            if (task.isDismissed) {
                SDKLog.i(TAG, "show next,but head task is dismissed @${hashCode()}")
                checkVisibleAndShow()
                return
            }
            dialog.show()
            this@DialogTaskQueue.activityDialog = dialog
            task.isShown = true
        }
    }

    /**
     * Scheduled by the system dialog's dismiss callback for any mode other than DISMISS_DELAY, so
     * the next system-window task follows 300 ms later.
     */
    fun scheduleSystemDismissSoon() {
        if (!handler.hasMessages(SYSTEM_DISMISS)) {
            SDKLog.d(TAG, "system dialog dismiss")
            handler.sendMessageDelayed(
                Message.obtain().apply {
                    what = SYSTEM_DISMISS
                }, 300
            )
        } else {
            SDKLog.d(TAG, "system dialog dismiss,has msg")
        }
    }

    @Synchronized
    fun stop() {
        stopped = true
        scheduleFinishActivity()
        scheduleDismissSystem()
    }

    /**
     * Binds the task to an application-context window host and gives its dialog an overlay window
     * type: TYPE_APPLICATION_OVERLAY on API 26 and later, TYPE_SYSTEM_DIALOG below that.
     */
    private fun DialogTask<*>.createDialog(): CallbackDialog {
        bindSystemWindow(SystemWindowHost(App.instance))
        val dialog = buildDialog()
        dialog.setDialogActivityCallback(object : DialogActivityCallback {
            override fun onDismiss(mode: Int, dialog: CallbackDialog) {
                SDKLog.i(
                    TAG,
                    "dismiss dialog@${dialog.hashCode()},current system dialog@${systemDialog?.hashCode()},find next dialog:${nextEnabled}"
                )
                // systemDialog is cleared only when it still points to this dialog, so a late
                // callback from an older dialog does not wipe a newer one.
                if (dialog == this@DialogTaskQueue.systemDialog) {
                    this@DialogTaskQueue.systemDialog = null
                }
                reset()
                isShown = false
                // DISMISS_DELAY waits 3000 ms before the next system-window task; every other mode
                // waits 300 ms.
                if (nextEnabled) {
                    when (mode) {
                        CallbackDialog.DISMISS_DELAY -> {
                            scheduleSystemDismiss()
                        }
                        else -> {
                            scheduleSystemDismissSoon()
                        }
                    }
                }
            }
        })
        dialog.window?.apply {
            attributes?.apply {
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG
                }
                format = PixelFormat.RGBA_8888
            }
        }
        SDKLog.d(TAG, "return dialog@${dialog.hashCode()}")
        return dialog
    }

    /**
     * Reached only from a visibility check that answered true; clearing hungUp here is what ends a
     * hangup.
     */
    private fun onSdkVisible() {
        SDKLog.d(TAG, "onSDKVisible")
        if (stopped) {
            SDKLog.i(TAG, "sdk visible, but taskQueue is stop,@${hashCode()}")
            return
        }
        hungUp = false
        val head = taskQueue.peek()
        if (head == null) {
            SDKLog.d(TAG, "peek,get null")
            nextScheduled = false
            return
        }
        SDKLog.d(TAG, "show dialog,host type:" + head.hostType)
        // host type 0: activity, otherwise system window
        when (head.hostType) {
            0 -> {
                showInActivity()
            }
            else -> {
                showInSystemWindow()
            }
        }
    }

    @Synchronized
    private fun showInActivity() {
        // Registers this queue under queueId before starting the activity, so the id carried in
        // the bean resolves back to this queue.
        DialogActivity.queueIds[queueId] = this
        session.core.startActivity(
            DialogActivityBean(
                session.shortId,
                DialogActivity::class.java.name,
                queueId
            )
        )
    }

    /**
     * Handles SYSTEM_DISMISS. Unlike showNext, it never polls directly and always goes back
     * through the visibility check.
     */
    private fun showNextFromSystemDialog() {
        SDKLog.i(
            TAG,
            "showNextDialogFromSystemDialog@${hashCode()},isStop -> $stopped,isHangup -> $hungUp"
        )
        if (stopped) {
            SDKLog.i(TAG, "show next, taskQueue is stop,@${hashCode()}")
            return
        }
        if (hungUp) {
            SDKLog.i(TAG, "show next, taskQueue is hangup,@${hashCode()}")
            return
        }
        checkVisibleAndShow()
    }

    @Synchronized
    private fun showInSystemWindow() {
        val peek = taskQueue.peek()
        if (peek == null) {
            SDKLog.i(TAG, "show next,but peek taskQueue is empty,@${hashCode()}")
            scheduleDismissSystem()
            return
        }
        // host type 0: activity
        if (peek.hostType == 0) {
            SDKLog.i(TAG, "show next,but head task show on activity @${hashCode()}")
            checkVisibleAndShow()
            scheduleDismissSystem()
            return
        }
        val task = taskQueue.poll()
        if (task == null) {
            nextScheduled = false
            SDKLog.i(TAG, "show next,but taskQueue is empty,@${hashCode()}")
            scheduleDismissSystem()
            return
        }
        SDKLog.d(TAG, "show next ,@${hashCode()}")
        val dialog = task.createDialog()
        // Assigned before the posted show, so hangup and scheduleDismissSystem can reach the
        // dialog even before it appears.
        this@DialogTaskQueue.systemDialog = dialog
        handler.post {
            if (task.isDismissed) {
                SDKLog.i(TAG, "show next,but head task is dismissed @${hashCode()}")
                checkVisibleAndShow()
                return@post
            }
            dialog.show()
            task.isShown = true
        }
    }

    @Synchronized
    fun removeTask(task: DialogTask<*>): Boolean {
        return taskQueue.remove(task)
    }

    @Synchronized
    fun enqueue(element: DialogTask<*>): Boolean {
        val offer = taskQueue.add(element)
        handler.post {
            if (!nextScheduled) {
                checkVisibleAndShow()
                nextScheduled = true
            }
        }
        return offer
    }

    private var checkingVisible = false
    /**
     * At most one checkSdkVisible request is outstanding. checkingVisible is cleared on the main
     * thread once it answers, and a false answer or a removed account shows nothing.
     */
    private fun checkVisibleAndShow() {
        SDKLog.d(TAG, "checkVisibleAndShowDialog -> $checkingVisible")
        // Further calls return early until the pending check answers.
        if (checkingVisible) {
            SDKLog.d(TAG, "checking,wait")
            return
        }
        checkingVisible = true
        session.core.checkSdkVisible {
            if (session.isAccountRemoved) {
                handler.post { checkingVisible = false }
                return@checkSdkVisible
            }
            handler.post {
                checkingVisible = false
                if (it) {
                    onSdkVisible()
                }
            }
        }
    }

    /**
     * Posted so the finish and both map removals run on the main thread after the current step;
     * the activity map is keyed by this queue, the id map by queueId.
     */
    private fun scheduleFinishActivity() {
        handler.post {
            DialogActivity.activities[this]?.finish()
            DialogActivity.activities.remove(this)
            DialogActivity.queueIds.remove(queueId)
        }
    }

    /**
     * Calling dismiss reports DISMISS_NORMAL to the callback set in createDialog; with no system
     * dialog this does nothing.
     */
    private fun scheduleDismissSystem() {
        handler.post {
            SDKLog.d(TAG, "finishSystemWindow:${systemDialog}")
            systemDialog?.dismiss()
        }
    }

    /**
     * Activity-dialog listener: it resets the task and maps each mode to a delay before showNext,
     * 3000 ms for DISMISS_DELAY, 0 ms for DISMISS_IMMEDIATELY and 300 ms for anything else. Unlike
     * the system-window callback, it does not check nextEnabled.
     */
    class DismissCallback(private val task: DialogTask<*>, private val queue: DialogTaskQueue) :
        DialogActivityCallback {
        override fun onDismiss(mode: Int, dialog: CallbackDialog) {
            task.reset()
            task.isShown = false
            SDKLog.i(TAG, "dismiss dialog@${dialog.hashCode()},current activity dialog@${queue.activityDialog?.hashCode()}")
            when (mode) {
                CallbackDialog.DISMISS_DELAY -> {
                    queue.scheduleActivityDismiss()
                }
                CallbackDialog.DISMISS_IMMEDIATELY -> {
                    queue.scheduleActivityDismissNow()
                }
                else -> {
                    queue.scheduleActivityDismissSoon()
                }
            }
        }
    }

    private fun DialogTask<*>.createActivityDialog(activity: DialogActivity): CallbackDialog {
        bindActivity(activity)
        val dialog = buildDialog()
        dialog.setDialogActivityCallback(DismissCallback(this, this@DialogTaskQueue))
        return dialog
    }

    private inner class TaskHandler(looper: Looper) : Handler(looper) {
        /**
         * Only the two dismiss codes are intercepted; posted Runnables carry what 0 and fall
         * through to the default dispatch, which runs them.
         */
        override fun dispatchMessage(msg: Message) {
            when (msg.what) {
                ACTIVITY_DISMISS -> {
                    showNext()
                }
                SYSTEM_DISMISS -> {
                    showNextFromSystemDialog()
                }
                else -> super.dispatchMessage(msg)
            }
        }
    }

    companion object {
        private const val TAG = "TQ"
        /**
         * Used both to send messages and to test hasMessages; the codes only need to differ from
         * each other and from the 0 carried by posted Runnables.
         */
        private const val ACTIVITY_DISMISS = 3432
        private const val SYSTEM_DISMISS = 3433
    }
}
