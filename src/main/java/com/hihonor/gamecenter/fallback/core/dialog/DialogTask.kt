package com.hihonor.gamecenter.fallback.core.dialog

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * 一个待显示的弹窗: 放入会话的 DialogTaskQueue, 轮到它时在宿主上下文上创建 dialog 并显示
 *
 * @param hostType 0: 在 DialogActivity 中显示, 1: 在系统窗口中显示
 */
abstract class DialogTask<T : CallbackDialog>(val session: Session, val hostType: Int) {

    /**
     * The host context: the DialogActivity or the application context of a system window.
     */
    var context: Context? = null
        private set

    /**
     * The dialog built for the current showing; cleared by reset after it is dismissed.
     */
    @Volatile
    var dialog: T? = null
        private set

    @Volatile
    var isShown = false

    /**
     * Set by cancel, so the queue drops the task instead of showing it.
     */
    @Volatile
    var isDismissed = false
        private set

    private var queue: DialogTaskQueue? = null

    /**
     * Builds the dialog on [context].
     */
    abstract fun create(): T

    fun bindSystemWindow(host: SystemWindowHost) {
        context = host.context
    }

    fun bindActivity(activity: Activity) {
        context = activity
    }

    fun buildDialog(): CallbackDialog {
        val built = create()
        built.dialogTask = this
        dialog = built
        return built
    }

    /**
     * Queues the task on the session's current dialog queue.
     */
    fun start(session: Session) {
        SDKLog.d(TAG, "start ${javaClass.simpleName}")
        isDismissed = false
        val current = session.dialog
        queue = current
        current.enqueue(this)
    }

    /**
     * Drops a waiting task from its queue and dismisses a showing one, without any listener
     * answer of its own.
     */
    fun cancel() {
        SDKLog.d(TAG, "cancel ${javaClass.simpleName}, shown:$isShown")
        isDismissed = true
        queue?.removeTask(this)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dialog?.dismiss()
        } else {
            mainHandler.post { dialog?.dismiss() }
        }
    }

    fun reset() {
        dialog = null
        context = null
    }

    /**
     * True while the task's dialog is built and showing.
     */
    fun isDone(): Boolean = isShown && dialog != null

    private companion object {
        const val TAG = "DialogTask"
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
