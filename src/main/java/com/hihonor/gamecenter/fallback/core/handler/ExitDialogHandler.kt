/*
 * Answers the exit-dialog request. The body's text goes to the session's exit manager, and the
 * response is sent only when that manager reports the player's code, wrapped as ExitResultBean.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.ExitResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil

/**
 * server_show_game_exit_dialog: answers ExitResultBean with the code the player chose.
 */
class ExitDialogHandler : RequestHandler() {

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        val session = request.session
        // A body that is missing or of another type does not refuse the request; the dialog is
        // shown with an empty text instead.
        val data = MessageUtil.getBody<MessageStringBean>(request.message)?.message ?: ""
        session.exitManager.showExitDialog(session, data) { code ->
            callback.onResponse(Response(request, ApiException.SUCCESS_RESULT, ExitResultBean(code)))
        }
    }
}
