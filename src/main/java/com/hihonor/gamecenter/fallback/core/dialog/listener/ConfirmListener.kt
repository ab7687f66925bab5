package com.hihonor.gamecenter.fallback.core.dialog.listener

/**
 * 确认类弹窗的回调: 确认、取消, 以及弹窗被关闭 (如实名提醒的"返回实名认证")
 */
interface ConfirmListener {
    fun onConfirm() {}

    fun cancel()

    fun onDismiss() {}
}
