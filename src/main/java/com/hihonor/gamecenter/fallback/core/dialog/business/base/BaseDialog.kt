package com.hihonor.gamecenter.fallback.core.dialog.business.base

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import com.hihonor.gamecenter.fallback.core.dialog.CallbackDialog

/**
 * 业务弹窗基类: 横竖屏判断、屏幕宽度, 屏幕尺寸变化时通知子类; 设了 getHorizontalWidth (dp) 时, 横屏取该宽度, 竖屏铺满
 */
open class BaseDialog(context: Context) : CallbackDialog(context) {

    private var screenWidthDp = context.resources.configuration.screenWidthDp
    private var screenHeightDp = context.resources.configuration.screenHeightDp

    fun isLandscape(): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun getScreenWidth(): Int = context.resources.displayMetrics.widthPixels

    /**
     * Window width in landscape, in dp; 0 keeps the width the dialog set itself.
     */
    open fun getHorizontalWidth(): Int = 0

    open fun setHorizontalWidth(horizontalWidth: Int) {}

    open fun onScreenSizeChanged() {}

    override fun onStart() {
        super.onStart()
        applyHorizontalWidth()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.screenWidthDp != screenWidthDp || newConfig.screenHeightDp != screenHeightDp) {
            screenWidthDp = newConfig.screenWidthDp
            screenHeightDp = newConfig.screenHeightDp
            onScreenSizeChanged()
            applyHorizontalWidth()
        }
    }

    /**
     * With a horizontal width, landscape uses it and portrait spans the screen.
     */
    private fun applyHorizontalWidth() {
        val width = getHorizontalWidth()
        if (width <= 0) return
        if (isLandscape()) {
            window?.setLayout(minOf(dp(width), getScreenWidth()), ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    protected fun dp(value: Int): Int = (value * context.resources.displayMetrics.density + 0.5f).toInt()
}
