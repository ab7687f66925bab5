package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response

/**
 * Answers one server_* request of a session.
 */
abstract class BaseHandler {
    abstract fun execute(request: RequestWithSession): Response
}

/**
 * The handlers' answer callback under its short name.
 */
typealias ResponseCallback = RequestHandler.ResponseCallback
