/*
 * No-op: refresh ignores its argument and holds no state, so calling it any number of times
 * changes nothing.
 */
package com.hihonor.gamecenter.fallback.core.utils

import android.content.res.Resources

object DisplayUtil {

    /**
     * Called after a screen size change. The core keeps no display metrics: views read them from
     * their own resources.
     */
    fun refresh(@Suppress("UNUSED_PARAMETER") resources: Resources) {}
}
