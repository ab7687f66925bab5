package com.hihonor.gamecenter.gamesdk.sdk.utils

import com.hihonor.gamecenter.gamesdk.sdk.ChannelProvider

object SdkConfig {

    var timeoutMillis: Int = 1000

    var mode: String? = ""

    var isDebugEnabled: Boolean = computeDebugFlag()

    private fun computeDebugFlag(): Boolean {
        return ChannelProvider.getChannel() == "1"
    }

}
