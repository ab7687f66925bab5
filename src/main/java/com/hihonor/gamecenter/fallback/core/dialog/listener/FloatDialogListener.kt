package com.hihonor.gamecenter.fallback.core.dialog.listener

/**
 * 悬浮窗网页的回调, 随 WebViewBean 保存
 */
interface FloatDialogListener
