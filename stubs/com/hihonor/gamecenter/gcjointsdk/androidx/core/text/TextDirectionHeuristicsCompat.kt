// Stand-in for a repackaged androidx TextDirectionHeuristicsCompat
// (com.hihonor.gamecenter.gcjointsdk.androidx.core.text.TextDirectionHeuristicsCompat), which is not
// here. Written from its caller DeviceUtils.wrapForRtl; the field keeps the repackaged name `a`: the
// left-to-right heuristic (text always laid out LTR), handed on to android.text.TextDirectionHeuristics.
package com.hihonor.gamecenter.gcjointsdk.androidx.core.text

import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics

object TextDirectionHeuristicsCompat {
    /**
     * Holds a platform heuristic, unlike androidx, whose heuristics are
     * TextDirectionHeuristicCompat objects.
     */
    @JvmField
    val a: TextDirectionHeuristic = TextDirectionHeuristics.LTR
}
