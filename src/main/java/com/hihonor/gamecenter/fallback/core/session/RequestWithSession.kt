/*
 * Couples one SdkMessage with its session and dispatching AidlCaller. toString prints the
 * message's action and the session's package name for logs.
 */
package com.hihonor.gamecenter.fallback.core.session

import com.hihonor.gamecenter.fallback.core.aidl.AidlCaller
import com.hihonor.gamecenter.gamesdk.common.framework.Request
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.SdkMessage

/**
 * One server_* message with the session it belongs to and the caller that dispatched it, whose
 * executor runs the handler.
 */
class RequestWithSession(
    override val message: SdkMessage,
    val session: Session,
    val dispatcher: AidlCaller
) : Request {
    override fun toString(): String = "RequestWithSession(${message.action}, ${session.packageName})"
}
