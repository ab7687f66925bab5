/*
 * Shows the session's play-time-over dialog and holds the request open until its button closes it,
 * then answers success with a fixed text.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean

/**
 * server_show_game_over_dialog: play time is over. The answer comes once the dialog is closed, and
 * the SDK then tells the game to exit.
 */
class GameOverDialogHandler : RequestHandler() {

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        // No answer goes out while the dialog is up, because only its button calls this lambda.
        request.session.appManager.showGameOverDialog {
            callback.onResponse(Response(request, ApiException.SUCCESS_RESULT, MessageStringBean("game over")))
        }
    }
}
