package com.hihonor.gamecenter.fallback.core.dialog.listener

/**
 * 欢迎弹窗的回调: 点击"切换帐号"为 onConfirm, 无操作超时为 onTimeout
 */
interface UnionDialogListener {
    fun onConfirm()

    fun onTimeout()
}
