/*
 * check only reports whether verification is needed. verify runs it and, when the server still
 * reports no real name, shows the notification. Dismissing the notification calls verify again, so
 * the loop repeats until the account is real-named, the user gives up, or release is called. Both
 * paths copy adult and remainSeconds into session.initializer before reporting success.
 */
package com.hihonor.gamecenter.fallback.core.realname

import com.hihonor.gamecenter.fallback.core.dialog.listener.ConfirmListener
import com.hihonor.gamecenter.fallback.core.net.repository.NetRepository
import com.hihonor.gamecenter.fallback.core.net.utils.ResultCallback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * Checks the signed-in account's real-name state at the platform server and verifies it when
 * required; an unfinished verification shows the real-name notification. The adult flag of a real-named account goes to the initializer's result. Answers that
 * arrive after release are dropped.
 */
class RealNameChecker(private val session: Session) {

    /**
     * One-way: nothing sets it back, so a released checker ignores every later answer and dialog
     * action, though check and verify still send their requests.
     */
    @Volatile
    private var released = false

    fun check(listener: RealNameListener) {
        session.netRepository.queryRealName(object : ResultCallback<NetRepository.RealNameResp> {
            override fun onSuccess(t: NetRepository.RealNameResp) {
                if (released) return
                if (t.realName) {
                    // Written before the listener runs, so the listener already sees the new
                    // values.
                    session.initializer.isAdult = t.adult
                    // Stays null when the server's answer leaves remainSeconds out.
                    session.initializer.remainSeconds = t.remainSeconds
                    listener.onNotRequired()
                } else {
                    listener.onRequired()
                }
            }

            // An unknown state is treated as not yet verified.
            override fun onFailure(code: Int, message: String) {
                if (released) return
                SDKLog.e(TAG, "query real name fail $code $message")
                listener.onRequired()
            }
        })
    }

    fun verify(callback: RealNameCallback) {
        session.netRepository.verifyRealName(object : ResultCallback<NetRepository.RealNameResp> {
            override fun onSuccess(t: NetRepository.RealNameResp) {
                if (released) return
                if (t.realName) {
                    session.initializer.isAdult = t.adult
                    session.initializer.remainSeconds = t.remainSeconds
                    callback.onFinish()
                } else {
                    showNotification(callback)
                }
            }

            override fun onFailure(code: Int, message: String) {
                if (released) return
                // A request failure ends verification with the server's code, or -1 from
                // NetRepository, and does not show the notification.
                callback.onError(code, message)
            }
        })
    }

    /**
     * Verification did not complete: the real-name notification offers to go back to it (its back
     * button) or to give up (its close button), which ends init with REAL_NAME_INIT_CANCEL.
     */
    private fun showNotification(callback: RealNameCallback) {
        session.appManager.showRealNameDialog(object : ConfirmListener {
            override fun onDismiss() {
                // Each dismissal sends a new verify request, with no limit on the number of
                // rounds.
                if (!released) verify(callback)
            }

            override fun cancel() {
                if (released) return
                callback.onError(
                    ErrorCode.REAL_NAME_INIT_CANCEL.code,
                    ErrorCode.REAL_NAME_INIT_CANCEL.message
                )
            }
        })
    }

    fun release() {
        released = true
        // released is set before the dismiss, so any dialog callback that fires afterwards is
        // dropped by its released check.
        session.appManager.dismissRealNameDialog()
    }

    private companion object {
        const val TAG = "RealNameChecker"
    }
}
