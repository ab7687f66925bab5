// Stand-in for a repackaged androidx BidiFormatter
// (com.hihonor.gamecenter.gcjointsdk.androidx.core.text.BidiFormatter), which is not here. Written from
// its caller DeviceUtils.wrapForRtl: hands on to android.text.BidiFormatter.
package com.hihonor.gamecenter.gcjointsdk.androidx.core.text

import android.text.TextDirectionHeuristic

class BidiFormatter private constructor(private val formatter: android.text.BidiFormatter) {

    /**
     * Takes the platform android.text.TextDirectionHeuristic, unlike androidx, whose unicodeWrap
     * takes a TextDirectionHeuristicCompat.
     */
    fun unicodeWrap(str: String, heuristic: TextDirectionHeuristic): String =
        formatter.unicodeWrap(str, heuristic)

    companion object {
        /** A formatter for the default locale's direction. */
        @JvmStatic
        fun getInstance(): BidiFormatter = BidiFormatter(android.text.BidiFormatter.getInstance())
    }
}
