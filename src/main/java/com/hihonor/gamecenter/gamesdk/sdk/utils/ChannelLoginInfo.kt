/*
 * Holds the channel login's account fields in process memory. reset puts each field back to its
 * declared start value: empty strings, status -1 and bindMode 0.
 */
package com.hihonor.gamecenter.gamesdk.sdk.utils

object ChannelLoginInfo {
    var headPictureUrl: String = ""
    var loginSessionToken: String = ""
    var loginTraceId: String = ""
    var openId: String = ""
    var displayName: String = ""
    var status: Int = -1
    var unionId: String = ""
    var bindMode: Int = 0

    fun reset() {
        headPictureUrl = ""
        loginSessionToken = ""
        loginTraceId = ""
        openId = ""
        bindMode = 0
        displayName = ""
        unionId = ""
        status = -1
    }
}
