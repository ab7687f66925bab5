/*
 * Wraps a platform Dialog so that its registered DialogActivityCallback hears about its closing at
 * most once, along with a mode that tells the listener how soon to bring up the next dialog.
 * dismiss, dismissImmediately and dismissFromUserClickToJumpToOtherApp close the window and report
 * DISMISS_NORMAL, DISMISS_IMMEDIATELY and DISMISS_DELAY respectively. The dismissed flag swallows
 * any later report. The theme is looked up by name through ResourceUtil, with the bundled style as
 * the fallback argument.
 */
package com.hihonor.gamecenter.fallback.core.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.hihonor.gamecenter.gamesdk.sdk.aar.R
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.resource.ResourceUtil

/**
 * 接收 task 销毁指令的 dialog
 */
open class CallbackDialog(private val context: Context) : Dialog(
    context, ResourceUtil.getStyleId(
        context,
        "Theme.Hihonor.GameCoreTransparentDialog",
        R.style.Theme_Hihonor_GameCoreTransparentDialog
    )
) {
    private var dialogCallback: DialogActivityCallback? = null

    /**
     * this dialog's task
     */
    var dialogTask: DialogTask<*>? = null
    /**
     * Set by the first report and never cleared, so one dialog instance notifies its callback at
     * most once, however many dismiss paths run.
     */
    private var dismissed = false
    private fun doDismiss(mode: Int) {
        // When the host Activity is already destroyed, the window dismissal is skipped, but
        // control still falls through to the callback so the listener can move on.
        if (context is Activity) {
            if (!context.isDestroyed) {
                super.dismiss()
            } else {
                SDKLog.d(TAG, "context is activity,it has been finished")
            }
        } else {
            super.dismiss()
        }
        if (!dismissed) {
            SDKLog.d(TAG, "dialogCallback dismiss")
            dialogCallback?.onDismiss(mode, this)
            dismissed = true
        } else {
            SDKLog.d(TAG, "already dismissed")
        }
    }

    /**
     * 主动关闭dialog，会延时显示下一个dialog
     */
    open fun dismissFromUserClickToJumpToOtherApp() {
        // Unlike doDismiss, this dismisses the window without checking whether an Activity host
        // has been destroyed.
        super.dismiss()
        if (!dismissed) {
            SDKLog.d(TAG, "dialogCallback dismiss delay")
            dialogCallback?.onDismiss(DISMISS_DELAY, this)
            dismissed = true
        } else {
            SDKLog.d(TAG, "already dismissed")
        }
    }

    override fun dismiss() {
        doDismiss(DISMISS_NORMAL)
    }

    open fun dismissImmediately() {
        doDismiss(DISMISS_IMMEDIATELY)
    }

    open fun onConfigurationChanged(newConfig: Configuration) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * 设置dialog消失时的回调
     */
    fun setDialogActivityCallback(dialogCallback: DialogActivityCallback) {
        this.dialogCallback = dialogCallback
    }

    companion object {
        private const val TAG = "CallbackDialog"

        /**
         * 正常情况下的消失时间
         */
        const val DISMISS_NORMAL = 0
        /**
         * 稍后弹下一个dialog时
         */
        const val DISMISS_DELAY = 1

        /**
         * 立即弹下一个dialog时
         */
        const val DISMISS_IMMEDIATELY = 2
    }
}
