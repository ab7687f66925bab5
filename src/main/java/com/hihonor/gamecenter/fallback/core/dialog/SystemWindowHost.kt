package com.hihonor.gamecenter.fallback.core.dialog

import android.content.Context
import com.hihonor.gamecenter.fallback.core.App

/**
 * 系统窗口弹窗的宿主: 没有 Activity 时, 弹窗建在应用上下文上
 */
class SystemWindowHost(private val app: App) {
    val context: Context
        get() = app.appContext
}
