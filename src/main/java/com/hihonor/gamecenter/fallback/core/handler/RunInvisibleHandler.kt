/*
 * Relays the background notice to Session.onFinish with the bean's finish-all flag and type, then
 * answers at once, echoing the finish-all flag in RunInvisibleResultBean.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.RunInvisibleBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.RunInvisibleResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil

/**
 * server_run_background_invisible: the game went to the background, so the session's dialogs are
 * hung up or finished through Session.onFinish.
 */
class RunInvisibleHandler : RequestHandler() {

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        val bean = MessageUtil.getBody<RunInvisibleBean>(request.message)
        if (bean == null) {
            callback.onResponse(parseError(request, "run invisible"))
            return
        }
        request.session.onFinish(bean.isFinishAll, bean.type)
        // The answer does not wait for any dialog to close; it is sent right after onFinish
        // returns.
        callback.onResponse(Response(request, ApiException.SUCCESS_RESULT, RunInvisibleResultBean(bean.isFinishAll)))
    }
}
