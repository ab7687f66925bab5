/*
 * A minimal contract: ApiRequest implements it and Response points back to one.
 */
package com.hihonor.gamecenter.gamesdk.common.framework

import com.hihonor.gamecenter.gamesdk.common.framework.aidl.SdkMessage

/**
 * Anything that carries one message to the other side.
 */
interface Request {
    val message: SdkMessage
}
