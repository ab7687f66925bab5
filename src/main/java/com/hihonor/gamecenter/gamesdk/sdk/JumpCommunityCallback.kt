/*
 * Turns the result bean's errorCode into one call on the caller's APICallback. A code of 0 becomes
 * onSuccess. The not-configured code is passed on as a failure with its own message. Every other
 * code is reported as a not-supported failure.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.common.framework.data.JumpCommunityResultBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gcjointsdk.APICallback

/**
 * 跳转社区是否成功回调
 */
internal class JumpCommunityCallback(private val callback: APICallback) : (JumpCommunityResultBean) -> Unit {
    override fun invoke(it: JumpCommunityResultBean) {
        when (it.errorCode) {
            0 -> {
                // The caller is notified before the log line is written.
                callback.onSuccess("jump to community success")
                SDKLog.d("ApiManager", "jump to community success")
            }
            ErrorCode.NO_GAME_COMMUNITY_CONFIGURED.code -> {
                SDKLog.d("ApiManager", "community not configured")
                callback.onFailure(
                    ErrorCode.NO_GAME_COMMUNITY_CONFIGURED.code,
                    ErrorCode.NO_GAME_COMMUNITY_CONFIGURED.message
                )
            }
            else -> {
                // The original code is replaced here, so for example a code of 5 reaches the
                // caller only as the not-supported code.
                callback.onFailure(
                    ErrorCode.NOT_SUPPORT_JUMPING_TO_GAME_COMMUNITY.code,
                    ErrorCode.NOT_SUPPORT_JUMPING_TO_GAME_COMMUNITY.message
                )
            }
        }
    }
}
