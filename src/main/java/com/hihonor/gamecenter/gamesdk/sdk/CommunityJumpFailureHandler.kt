/*
 * Failure callback for a community jump. It turns any ApiException into one fixed error on the
 * caller's APICallback.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gcjointsdk.APICallback

internal class CommunityJumpFailureHandler(private val callback: APICallback) :
    (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        // The exception's own code and message are ignored, so every failure reaches the callback
        // as the not-supported error.
        val errorCode = ErrorCode.NOT_SUPPORT_JUMPING_TO_GAME_COMMUNITY
        callback.onFailure(errorCode.code, errorCode.message)
        SDKLog.d("ApiManager", "jump to community fail")
    }
}
