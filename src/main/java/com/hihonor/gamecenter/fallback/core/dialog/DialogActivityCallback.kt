package com.hihonor.gamecenter.fallback.core.dialog

/**
 * 弹窗消失时通知任务队列, mode 为 CallbackDialog.DISMISS_* 之一
 */
interface DialogActivityCallback {
    fun onDismiss(mode: Int, dialog: CallbackDialog)
}
