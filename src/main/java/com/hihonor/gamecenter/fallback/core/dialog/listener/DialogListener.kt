package com.hihonor.gamecenter.fallback.core.dialog.listener

/**
 * 多按钮弹窗的回调: position 为所点按钮的位置, cancel 为取消
 */
interface DialogListener {
    fun onConfirm(position: Int)

    fun cancel()
}
