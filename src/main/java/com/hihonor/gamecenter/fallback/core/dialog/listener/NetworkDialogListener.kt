package com.hihonor.gamecenter.fallback.core.dialog.listener

/**
 * 无网络弹窗的回调: 去设置 (弹窗保留) 或取消
 */
interface NetworkDialogListener {
    fun onGoSettings()

    fun onCancel()
}
