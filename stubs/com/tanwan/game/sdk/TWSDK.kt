// Stand-in for the tanwan aggregator host SDK (com.tanwan.game.sdk.TWSDK), which is not here.
// Written from its callers, Tsdk.java and BaseChannelSdk.java: the host's current activity and the
// result callbacks a channel adapter reports to. Every result is logged and recorded, so an example
// host and tests can see what the adapter reported.
package com.tanwan.game.sdk

import android.app.Activity
import android.util.Log
import java.util.Collections

class TWSDK private constructor() {

    /** One result the channel reported: onResultByChannel(code, msg) or onLoginResult(result, extra). */
    data class ChannelResult(val code: Int, val msg: String?)

    /** Hears every result as it arrives (an example host sets one). */
    fun interface ResultListener {
        fun onResult(result: ChannelResult)
    }

    @Volatile
    private var context: Activity? = null

    /** Results in arrival order; login results are recorded with [LOGIN_RESULT] as code. */
    val results: MutableList<ChannelResult> = Collections.synchronizedList(mutableListOf())

    @Volatile
    var listener: ResultListener? = null

    fun getContext(): Activity? = context

    fun setContext(activity: Activity?) {
        context = activity
    }

    fun onResultByChannel(code: Int, msg: String?) {
        record(ChannelResult(code, msg))
    }

    fun onLoginResult(result: String?, extra: String?) {
        record(ChannelResult(LOGIN_RESULT, result))
    }

    private fun record(result: ChannelResult) {
        Log.i(TAG, "result from channel: code=${result.code} msg=${result.msg}")
        results.add(result)
        listener?.onResult(result)
    }

    companion object {
        private const val TAG = "TWSDK"

        /** Code under which [onLoginResult] results are recorded (not one of the channel codes). */
        const val LOGIN_RESULT = -100

        private val instance = TWSDK()

        @JvmStatic
        fun getInstance(): TWSDK = instance
    }
}
