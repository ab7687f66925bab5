/*
 * Holds process-wide mutable SDK settings; the Bangcle switch defaults to on only when
 * ChannelProvider reports channel "1".
 */
package com.hihonor.gamecenter.gamesdk.sdk.utils

import com.hihonor.gamecenter.gamesdk.sdk.ChannelProvider

object SdkConfig {

    var timeoutMillis: Int = 1000

    var riskBangcleTraceId: String? = ""

    var isBangcleEnabled: Boolean = defaultBangcleSwitch()

    private fun defaultBangcleSwitch(): Boolean {
        return ChannelProvider.getChannel() == "1"
    }

}
