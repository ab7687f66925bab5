/*
 * Bridges the init request to the session's Initializer. It parses the init parameters, copies the
 * user-click flag onto the session and keeps the account receiver registered while the chain runs.
 * It then answers once, from whichever InitCallback method the chain calls. A success answer
 * carries the chain's JSON, an encrypted copy of the token, the play time left and several session
 * flags; a failure answer carries only the ApiException built from the step's code.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.init.Initializer
import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.InitParamsFallbackBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.ResultFallbackBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.utils.KeyStoreCipher

/**
 * server_init: runs the session's init chain. Success answers a ResultFallbackBean whose message is
 * the JSON with token, openid and isAdult; a failure answers the step's code.
 */
class InitHandler : RequestHandler() {

    private val tag = "InitHandler"

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        val session = request.session
        val bean = MessageUtil.getBody<InitParamsFallbackBean>(request.message)
        // An unreadable body ends here with a parse error, before the receiver is registered or
        // the chain starts.
        if (bean == null) {
            val e = ApiException.generateApiException(ApiException.SERVICE_ERROR_PARSE_MESSAGE_BODY)
            callback.onResponse(Response(request, e, ResultFallbackBean(apiException = e)))
            return
        }
        // Set before start because loginServer reads session.isUserClickInit when it builds the
        // login request.
        session.isUserClickInit = bean.isUserClickInit
        // Read now, before the asynchronous chain runs, and echoed back as hasNotifyFinished.
        val notifyFinished = request.message.header.getBoolean(MessageUtil.KEY_NOTIFY_FINISHED)
        // Both callbacks unregister it, so it stays registered only for the length of the chain.
        session.registerAccountReceiver()
        session.initializer.start(object : Initializer.InitCallback {
            override fun onSuccess(result: Initializer.InitResult) {
                SDKLog.i(tag, "init success ${session.packageName}")
                session.unregisterAccountReceiver()
                val data = ResultFallbackBean(
                    message = result.toJson(),
                    token = KeyStoreCipher.encrypt(result.token),
                    unionId = result.unionId,
                    remainSeconds = session.initializer.remainSeconds,
                    welComeHasFinished = session.isReady(),
                    isFirstInit = session.firstLaunch,
                    hasNotifyFinished = notifyFinished,
                    isGameUpdateCanceled = session.isGameUpdateCanceled
                )
                // Cleared after the bean is built, so the first successful init answers
                // isFirstInit true and later ones false; a failure leaves it set, so a retry still
                // counts as first.
                session.firstLaunch = false
                callback.onResponse(Response(request, ApiException.SUCCESS_RESULT, data))
            }

            override fun onFailure(code: Int, message: String) {
                SDKLog.i(tag, "init fail $code $message")
                session.unregisterAccountReceiver()
                val e = ApiException.generateApiException(code, message)
                callback.onResponse(Response(request, e, ResultFallbackBean(apiException = e)))
            }
        })
    }
}
