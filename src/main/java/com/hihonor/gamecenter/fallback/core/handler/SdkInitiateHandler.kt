/*
 * Records an sdk_initiate event and answers success straight away; the request body is never read.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean

/**
 * server_sdk_initiate: the SDK finished its own start after init; the core takes note and answers,
 * so the SDK goes on with afterSdkInitiate.
 */
class SdkInitiateHandler : RequestHandler() {

    override fun handle(request: RequestWithSession, callback: ResponseCallback) {
        // An empty map is passed, so the event carries no fields from the request.
        request.session.reporter.track("sdk_initiate", emptyMap())
        callback.onResponse(Response(request, ApiException.SUCCESS_RESULT, MessageStringBean("sdk initiate")))
    }
}
