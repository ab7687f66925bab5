/*
 * Sends heartbeat and invalidation requests through a session's netRepository and reduces each
 * outcome to one boolean on a BooleanListener. A heartbeat first clears the session's unbound flag
 * and resets its reporter, then uploads. Success answers true. Codes 7001 and 7002 store a
 * logged-out flag in session.core, then either log out through the reporter for type 3 or show a
 * confirm dialog. Any other code is reported and answered true. An invalidation answers false
 * whether it succeeds or fails, and reports only failures.
 */
package com.hihonor.gamecenter.fallback.core.hearup

import com.hihonor.gamecenter.fallback.core.bean.CommonDataBean
import com.hihonor.gamecenter.fallback.core.bean.CommonDataReq
import com.hihonor.gamecenter.fallback.core.dialog.listener.DialogListener
import com.hihonor.gamecenter.fallback.core.interfaces.BooleanListener
import com.hihonor.gamecenter.fallback.core.net.utils.ResultCallback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

class HeartBeatUtil () {

    private val tag = "HearBeatUtil"

    fun sendHeartUp(session: Session, type: Int, listener: BooleanListener) {
        // The unbound flag is cleared and the reporter reset before the upload, so later heartbeats
        // skip this step.
        if (session.isUnbound) {
            session.isUnbound = false
            session.reporter.reset()
        }
        val req = CommonDataReq()
        session.netRepository.upload(req, object : ResultCallback<CommonDataBean> {
            override fun onSuccess(t: CommonDataBean) {
                SDKLog.d(tag, "heartBeatUpLoadCase onSuccess")
                listener.onResult(true)
            }

            override fun onFailure(code: Int, message: String) {
                SDKLog.d(tag, "heartBeatUpLoadCase onFail type $type")
                when (code) {
                    // Account logged out: store the flag, then log out or ask the user
                    7001, 7002 -> {
                        // The branch below runs only when the put's completion reports true.
                        session.core.put(SP_KEY_ACCOUNT_FIRST_LOGIN_OUT, true) {
                            if (it) {
                                // For example, type 3 with code 7001 logs out and answers false at
                                // once, while types 1 and 2 go to the dialog.
                                if (type == 3) {
                                    session.reporter.logout()
                                    listener.onResult(false)
                                } else {
                                    requestConfirm(session, listener)
                                    // The flag is set back to false right after the dialog opens,
                                    // not after the user answers, and this put passes no
                                    // completion block.
                                    session.core.put(SP_KEY_ACCOUNT_FIRST_LOGIN_OUT, false)
                                }
                            }
                        }
                    }

                    else -> {
                        // Any other failure code is reported against the heartbeat path. It is no
                        // logout, so the account is answered as still logged in.
                        session.reporter.report(code.toString(), "/game/union/play/v1/heartbeat", message)
                        listener.onResult(true)
                    }
                }
            }
        })
    }

    fun sendInvalid(session: Session, listener: BooleanListener) {
        val req = CommonDataReq()
        session.netRepository.send(req, object : ResultCallback<CommonDataBean> {
            override fun onSuccess(t: CommonDataBean) {
                SDKLog.d(tag, "inValidCase onSuccess")
                // Even a successful invalidation answers false; the handler wraps it as
                // HeartBeatResultBean(false, 2).
                listener.onResult(false)
            }

            override fun onFailure(code: Int, message: String) {
                SDKLog.d(tag, "inValidCase onFail")
                // Only failures are reported, under the invalid path and the code as text.
                session.reporter.report(code.toString(), "/game/union/play/v1/invalid", message)
                listener.onResult(false)
            }
        })
    }

    private fun requestConfirm(session: Session, listener: BooleanListener) {
        session.appManager.showConfirmDialog(object : DialogListener {
            override fun onConfirm(leftOrRight: Int) {
                // Choice 1 stores the string "0" under the same key through saveValue, a different
                // call from put, then answers false.
                if (leftOrRight == 1) {
                    session.core.saveValue(SP_KEY_ACCOUNT_FIRST_LOGIN_OUT, "0")
                    listener.onResult(false)
                } else {
                    // Any other choice reopens the dialog with the same listener. The listener is
                    // therefore called once, only when the user picks 1 or cancels.
                    requestConfirm(session, listener)
                }
            }

            override fun cancel() {
                listener.onResult(false)
            }

        })
    }

    companion object {
        /**
         * This one key is written both as a boolean through put and as the string "0" through
         * saveValue.
         */
        private const val SP_KEY_ACCOUNT_FIRST_LOGIN_OUT = "sp_key_account_first_login_out"
    }
}
