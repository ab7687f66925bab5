/*
 * Keeps a one-time core-support flag and a channel string generated once, on first read.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

object ChannelProvider {

    fun setCoreSupport(support: Boolean) {
        // First call wins; later calls return unchanged.
        if (coreSupported != null) {
            return
        }
        SDKLog.i(TAG, "core support:$support")
        coreSupported = support
    }

    private var channelGenerator: (() -> String)? = null

    fun setGenerator(channelGenerator: () -> String) {
        this.channelGenerator = channelGenerator
    }

    private var coreSupported: Boolean? = null

    /**
     * Needs a generator before first read, else throws; later generators are ignored.
     */
    private val defaultChannel: String by lazy { channelGenerator!!.invoke() }

    fun getChannel(): String {
        return defaultChannel
    }

    private const val TAG = "Channel"
}
