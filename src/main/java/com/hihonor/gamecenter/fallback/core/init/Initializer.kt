/*
 * Drives a fixed, ordered list of init steps one at a time, each on the main thread, and reports a
 * single outcome. start resets the results and installs a fresh step list on the session. runStep
 * runs one step, and each StepCallback lets only its own step advance the shared position. The
 * account step first signs in and logs in at the platform server before its own intercept runs.
 * initFlag is the gate: notifySuccess and notifyFailure each compare-and-set it from true to
 * false, so one outcome reaches the InitCallback and later proceeds or errors are dropped.
 */
package com.hihonor.gamecenter.fallback.core.init

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.hihonor.gamecenter.fallback.core.init.intercept.Interceptor
import com.hihonor.gamecenter.fallback.core.init.step.AccountIntercept
import com.hihonor.gamecenter.fallback.core.init.step.CpuIntercept
import com.hihonor.gamecenter.fallback.core.init.step.HonorIdUpdateIntercept
import com.hihonor.gamecenter.fallback.core.init.step.NetworkIntercept
import com.hihonor.gamecenter.fallback.core.init.step.PrivacyUpdateIntercept
import com.hihonor.gamecenter.fallback.core.init.step.RealNameIntercept
import com.hihonor.gamecenter.fallback.core.interfaces.HonorAccountListener
import com.hihonor.gamecenter.fallback.core.net.repository.NetRepository
import com.hihonor.gamecenter.fallback.core.net.utils.CommonUtils
import com.hihonor.gamecenter.fallback.core.net.utils.ResultCallback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.utils.TaskRunner
import com.hihonor.gamecenter.gamesdk.common.framework.data.CpLoginRequestBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.GetLoginResultBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs the init chain for one session: network, privacy, game self-update, account-service
 * update, account sign-in and platform login, real name. The result goes to the InitCallback
 * given to start: onSuccess with the platform token, openid and adult flag, or onFailure with the
 * code of the step that refused.
 */
class Initializer(private val session: Session) {

    interface InitCallback {
        fun onSuccess(result: InitResult)

        fun onFailure(code: Int, message: String)
    }

    /**
     * toJson gives the keys Tsdk.loginVerify reads: token, openid, isAdult.
     */
    data class InitResult(
        @SerializedName("token")
        val token: String,
        @SerializedName("openid")
        val openId: String,
        @SerializedName("unionId")
        val unionId: String,
        @SerializedName("isAdult")
        val isAdult: Boolean
    ) {
        /**
         * A new Gson is made on each call, and the SerializedName keys apply; besides token,
         * openid and isAdult, unionId is written too.
         */
        fun toJson(): String = Gson().toJson(this)
    }

    /**
     * True from start until the chain finishes or fails.
     */
    private val initFlag = AtomicBoolean(false)

    /**
     * Set by start and read by notifySuccess and notifyFailure; a later start replaces it.
     */
    private var callback: InitCallback? = null

    /**
     * Index of the only step allowed to proceed; StepCallback reads and advances it under the
     * Initializer's lock.
     */
    private var position = 0

    /**
     * token, openId and unionId are filled by loginServer, copied into InitResult on success and
     * cleared by start.
     */
    var token = ""
        private set

    var openId = ""
        private set

    var unionId = ""
        private set

    /**
     * Set by the real-name check.
     */
    var isAdult = false

    /**
     * A minor's play time left, set by the real-name check; the SDK counts it down.
     */
    var remainSeconds: Long? = null

    /**
     * Returns the live flag itself, so callers can read or change the gate that notifySuccess and
     * notifyFailure use.
     */
    fun initFlag(): AtomicBoolean = initFlag

    fun start(callback: InitCallback) {
        SDKLog.i(TAG, "init start ${session.packageName}")
        // Every result field is cleared before the chain runs, so a retry does not report values
        // from an earlier run.
        this.callback = callback
        token = ""
        openId = ""
        unionId = ""
        isAdult = false
        remainSeconds = null
        // A new list is built on each start, in chain order; runStep finds the account step by its
        // type, not by its place in the list.
        session.interceptors = mutableListOf(
            NetworkIntercept(session),
            PrivacyUpdateIntercept(session),
            CpuIntercept(session),
            HonorIdUpdateIntercept(session),
            AccountIntercept(session),
            RealNameIntercept(session)
        )
        // position and the flag are set before the first step, so StepCallback(0) passes its
        // check.
        position = 0
        initFlag.set(true)
        runStep(0)
    }

    /**
     * Steps show dialogs, so each runs on the main thread whatever thread proceeded.
     */
    private fun runStep(index: Int) {
        // Off the main thread, the same index goes to TaskRunner.post and this call returns; the
        // step runs only on a pass made on the main looper's thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TaskRunner.post { runStep(index) }
            return
        }
        val steps = session.interceptors
        // An index past the last step means every step proceeded; with the six steps above, index
        // 6 ends the chain in notifySuccess.
        if (index >= steps.size) {
            notifySuccess()
            return
        }
        val step = steps[index]
        // The account step is not run directly; signIn runs it only after sign-in and the server
        // login succeed.
        if (step is AccountIntercept) {
            signIn(step, index)
            return
        }
        SDKLog.i(TAG, "init step $index ${step.javaClass.simpleName}")
        step.intercept(StepCallback(index))
    }

    /**
     * The account stage: signs in with the device's account through the SDK
     * (client_login_honor_account) and logs in at the platform server, then runs AccountIntercept,
     * whose welcome names the signed-in account. A failed sign-in ends init with its code.
     */
    private fun signIn(step: AccountIntercept, index: Int) {
        SDKLog.i(TAG, "init step $index sign in")
        session.core.loginHonorAccount(
            GetLoginResultBean(session.getLoginToken()),
            object : HonorAccountListener {
                override fun onSuccess(openId: String, authorizationCode: String, loginType: String) {
                    // Only openId from the sign-in is used for the server login; authorizationCode
                    // and loginType are not read here.
                    loginServer(openId, object : Interceptor.Callback {
                        override fun proceed() {
                            // If init ended while sign-in or login was in flight, the account step
                            // is not started.
                            if (!initFlag.get()) return
                            SDKLog.i(TAG, "init step $index ${step.javaClass.simpleName}")
                            step.intercept(StepCallback(index))
                        }
                    })
                }

                override fun onFailure(errorCode: Int, message: String) {
                    SDKLog.i(TAG, "sign in fail $errorCode $message")
                    onError(errorCode, message)
                }
            })
    }

    /**
     * Bound to one step: only that step's first proceed moves the chain, and nothing moves it once
     * init has ended.
     */
    private inner class StepCallback(private val index: Int) : Interceptor.Callback {
        override fun proceed() {
            // Checking and moving position under one lock keeps two proceeds from both advancing.
            // Example: with position 2, step 2 proceeding twice sets position to 3 and runs step 3
            // once; the second call sees 3 and is ignored, as is a late call from step 1.
            synchronized(this@Initializer) {
                if (!initFlag.get() || position != index) {
                    SDKLog.d(TAG, "step $index proceed ignored")
                    return
                }
                position = index + 1
            }
            // Runs outside the lock; runStep may re-post to the main thread.
            runStep(index + 1)
        }
    }

    /**
     * Logs in at the platform server with the account the sign-in (or an account change in
     * AccountIntercept) gave, keeps the token and openid for the result, marks the session logged
     * in, then proceeds. A refused login ends init with the server's code.
     */
    fun loginServer(openId: String, callback: Interceptor.Callback?) {
        // unionId is this object's current field value, and traceId is a new random UUID on each
        // call.
        val request = CpLoginRequestBean(
            openId = openId,
            unionId = unionId,
            isUserClickInit = session.isUserClickInit,
            traceId = CommonUtils.randomUuid()
        )
        session.netRepository.login(request, object : ResultCallback<NetRepository.CpLoginResp> {
            override fun onSuccess(t: NetRepository.CpLoginResp) {
                val data = t.data
                // A missing data block or an empty token counts as a refusal and ends init with
                // the response's errorCode.
                if (data == null || t.token.isNullOrEmpty()) {
                    onFailure(t.errorCode, "login result empty")
                    return
                }
                SDKLog.i(TAG, "server login success")
                // The check above guarantees a non-empty token here.
                token = t.token ?: ""
                this@Initializer.openId = data.openId
                unionId = data.unionId
                // The session gets the account and token before configLoader.load runs and before
                // the callback proceeds; with a null callback the session is updated but the chain
                // does not move.
                session.accountId = data.openId
                session.setLoginToken(token)
                session.setOpenId(data.openId)
                session.setLoggedIn(true)
                session.configLoader.load()
                callback?.proceed()
            }

            override fun onFailure(code: Int, message: String) {
                SDKLog.i(TAG, "server login fail $code $message")
                onError(code, message)
            }
        })
    }

    private fun notifySuccess() {
        // A chain that has already failed cannot also succeed.
        if (!initFlag.compareAndSet(true, false)) return
        SDKLog.i(TAG, "init success")
        val result = InitResult(token, openId, unionId, isAdult)
        callback?.onSuccess(result)
    }

    /**
     * Ends init once: later failures or proceeds are ignored.
     */
    fun notifyFailure(code: Int, message: String) {
        if (!initFlag.compareAndSet(true, false)) {
            SDKLog.d(TAG, "init already ended, drop $code")
            return
        }
        SDKLog.i(TAG, "init fail $code $message")
        callback?.onFailure(code, message)
    }

    /**
     * This is the name the steps call to refuse; it only forwards to notifyFailure.
     */
    fun onError(code: Int, message: String) {
        notifyFailure(code, message)
    }

    private companion object {
        const val TAG = "Initializer"
    }
}
