/*
 * Thin wrapper that adds the prefix to each tag and sends three log levels to android.util.Log.
 */
package com.hihonor.gamecenter.gamesdk.sdk.logger

import android.util.Log

/**
 * The SDK's log: every line goes to android.util.Log under "GameSDK_" plus the caller's tag.
 */
object SDKLog {
    private const val PREFIX = "GameSDK_"

    @JvmStatic
    fun d(tag: String, msg: String?) {
        // toString makes a null message the text "null" instead of passing null on; the same
        // happens at the other two levels.
        Log.d(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        Log.i(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(PREFIX + tag, msg.toString())
    }
}
