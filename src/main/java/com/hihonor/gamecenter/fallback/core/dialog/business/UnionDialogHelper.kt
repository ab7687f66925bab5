/*
 * Drives a main-thread toast dialog that shows a loading message and then a login-success view
 * with avatar and nickname, and finishes the session's app manager when that dialog is dismissed
 * or times out. showLoading creates a dialog task and records the start time. showLoginSuccess
 * turns that start time into elapsed time so the loading message stays up for at least 500 ms. A
 * single handler message acts as the timeout: if it fires while a task is held, the task is
 * cancelled, the listener's onTimeout may run, and the app manager finishes. release drops pending
 * messages and held state.
 */
package com.hihonor.gamecenter.fallback.core.dialog.business

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.fallback.core.dialog.DialogTask
import com.hihonor.gamecenter.fallback.core.dialog.listener.UnionDialogListener
import com.hihonor.gamecenter.fallback.core.interfaces.DismissCallback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.sdk.aar.R
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.resource.ResourceUtil

class UnionDialogHelper(private val session: Session) {
    companion object {
        private const val TAG = "UnionDialogHelper"
        private const val MSG_WHAT_CHANGE_ACCOUNT_BTN_CLICKED = 1
        private const val CHANGE_ACCOUNT_BTN_CLICKED_TIMEOUT_DELAY: Long = 3000
        private const val LOGIN_SUCCESS_TIMEOUT_DELAY: Long = 3000
    }

    /**
     * Shared by the loading and success phases; null means no dialog is currently held.
     */
    private var dialogTask: DialogTask<ToastDialog>? = null
    /**
     * Set only by the success dialog's own dismiss callback, which stops a later timeout from
     * calling onTimeout.
     */
    private var changeAccountBtnClicked = false
    private var unionDialogListener: UnionDialogListener? = null
    /**
     * Makes doTimeoutCallBack reach the listener at most once per helper; release does not reset
     * it.
     */
    private var transactionFinished = false
    private var loadingStartTime: Long = 0
    private var loading = false

    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            SDKLog.i(
                TAG,
                "handleMessage timeout what ${msg.what} listener=${unionDialogListener == null} dialog=${dialogTask == null}"
            )
            when (msg.what) {
                MSG_WHAT_CHANGE_ACCOUNT_BTN_CLICKED -> {
                    // A dismissal that already cleared dialogTask turns a late timeout into a
                    // no-op, so the app manager is not finished twice.
                    if (dialogTask != null) {
                        dialogTask!!.cancel()
                        doTimeoutCallBack()
                        dialogTask = null
                        session.appManager.finish()
                    }
                }
            }
        }
    }

    /**
     * Removes any pending timeout first, so the handler cannot repeat the cancel-and-finish
     * sequence after the dialog has closed.
     */
    private val onDialogDismiss = {
        SDKLog.i(TAG, "onDialogDismiss")
        handler.removeMessages(MSG_WHAT_CHANGE_ACCOUNT_BTN_CLICKED)
        doTimeoutCallBack()
        dialogTask = null
        session.appManager.finish()
    }

    fun showLoading() {
        SDKLog.i(TAG, "showLoading")
        loadingStartTime = System.currentTimeMillis()
        // Clears a timeout left from an earlier success phase, so it cannot cancel the new loading
        // dialog.
        handler.removeMessages(MSG_WHAT_CHANGE_ACCOUNT_BTN_CLICKED)
        dialogTask = ToastDialog.Task(session,
            {
                // Returns true only when the session is ready and no task is held.
                onDialogShow(1)
            },
            onDialogDismiss,
            onTakeOverDialog = {
                dialogTask?.dialog?.show(
                    App.instance.context.resources.getString(
                        ResourceUtil.getStringId(
                            App.instance.context,
                            "game_sdk_login_loading",
                            R.string.game_sdk_login_loading
                        )
                    ), null
                )
            })
        dialogTask!!.start(session)
        loading = true
    }

    private fun showToastDialog(avatar: String?, nikeName: String?, listener: UnionDialogListener) {
        dialogTask?.dialog?.show(nikeName, avatar, listener, object : DismissCallback {
            override fun onDismiss() {
                changeAccountBtnClicked = true
                dialogTask = null
            }
        })
    }

    fun showLoginSuccess(avatar: String?, nikeName: String?, unionDialogListener: UnionDialogListener) {
        // loadingStartTime is reused to hold the elapsed milliseconds since showLoading.
        loadingStartTime = System.currentTimeMillis() - loadingStartTime
        // If elapsed is zero or negative, only a log line is written and no success view is shown.
        if (loadingStartTime > 0) {
            if (loadingStartTime >= 500) {
                handleLoginSuccess(avatar, nikeName, unionDialogListener)
            } else {
                // Example: loading began at 1000 and success arrives at 1300, so elapsed is 300
                // and the success view is posted 200 ms later. At 700 ms elapsed it is shown at
                // once.
                val delayTime = 500 - loadingStartTime
                SDKLog.d(TAG, "showLoginSuccess delayTime=$delayTime")
                handler.postDelayed({
                    handleLoginSuccess(avatar, nikeName, unionDialogListener)
                }, delayTime)
            }
        } else {
            SDKLog.i(TAG, "showLoginSuccess loading time=$loadingStartTime")
        }
    }

    private fun doTimeoutCallBack() {
        SDKLog.i(TAG, "doTimeoutCallBack transactionFinished=$transactionFinished changeAccountBtnClick=$changeAccountBtnClicked")
        if (!transactionFinished) {
            transactionFinished = true
            if (!changeAccountBtnClicked) {
                unionDialogListener?.onTimeout()
            }
        }
    }

    // type 1: loading，type 2: 登录成功
    @SuppressLint("RestrictedApi")
    private fun onDialogShow(type: Int): Boolean {
        SDKLog.i(TAG, "onDialogShow type=$type welComeHasFinished=${session.isReady()}")
        if (type == 1) { //ToastDialog显示时
            if(session.isReady() && dialogTask == null){
                SDKLog.i(TAG, "onDialogShow toastDialogTask is null")
                return true
            }
        } else if (type == 2) {
            // The success dialog has appeared, so the 3 s timeout restarts from now.
            handler.removeMessages(MSG_WHAT_CHANGE_ACCOUNT_BTN_CLICKED)
            handler.sendEmptyMessageDelayed(MSG_WHAT_CHANGE_ACCOUNT_BTN_CLICKED, CHANGE_ACCOUNT_BTN_CLICKED_TIMEOUT_DELAY)
        }
        return false
    }

    private fun handleLoginSuccess(avatar: String?, nikeName: String?, listener: UnionDialogListener) {
        handler.removeMessages(MSG_WHAT_CHANGE_ACCOUNT_BTN_CLICKED)
        unionDialogListener = listener
        SDKLog.d(TAG, "loginSuccess toastDialogTask=${dialogTask == null}")
        // With no task, a new success dialog is started. A finished task is reused in place.
        if (dialogTask == null) {
            dialogTask = ToastDialog.Task(session,
                {
                    onDialogShow(2)
                },
                onDialogDismiss,
                onTakeOverDialog = {
                    showToastDialog(avatar, nikeName, listener)
                })
            dialogTask!!.start(session)
        } else if (dialogTask?.isDone() == true) {
            showToastDialog(avatar, nikeName, listener)
        } else {
            // A task that exists but is not done gets the timeout immediately, which cancels it
            // and finishes the app manager.
            handler.removeMessages(MSG_WHAT_CHANGE_ACCOUNT_BTN_CLICKED)
            handler.sendEmptyMessage(MSG_WHAT_CHANGE_ACCOUNT_BTN_CLICKED)
            return
        }
        // Arms the 3 s timeout for either the new dialog or the reused one; for a new dialog,
        // onDialogShow(2) re-arms it once it is shown.
        handler.sendEmptyMessageDelayed(MSG_WHAT_CHANGE_ACCOUNT_BTN_CLICKED, LOGIN_SUCCESS_TIMEOUT_DELAY)
    }

    fun release() {
        // A null token also removes delayed handleLoginSuccess posts, not just timeout messages.
        handler.removeCallbacksAndMessages(null)
        dialogTask?.cancel()
        loading = false
        dialogTask = null
        unionDialogListener = null
    }

    /**
     * Reports true from showLoading until release; nothing else clears it.
     */
    fun isLoading() = loading
}
