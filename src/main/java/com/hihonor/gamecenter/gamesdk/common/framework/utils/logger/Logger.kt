/*
 * Sends framework messages to the Android log at debug, info or error level, with one shared
 * prefix on every tag.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.utils.logger

import android.util.Log

/**
 * Log of the shared framework, under "GameFramework_" plus the caller's tag.
 */
object Logger {
    private const val PREFIX = "GameFramework_"

    @JvmStatic
    fun d(tag: String, msg: String?) {
        // A null msg is written as the text "null".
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
