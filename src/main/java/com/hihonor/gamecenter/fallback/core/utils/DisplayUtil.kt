package com.hihonor.gamecenter.fallback.core.utils

import android.content.res.Resources

object DisplayUtil {

    var density = 0f
        private set

    var screenWidth = 0
        private set

    var screenHeight = 0
        private set

    /**
     * Re-reads the display metrics, e.g. after a rotation.
     */
    fun refresh(resources: Resources) {
        val dm = resources.displayMetrics
        density = dm.density
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
    }
}
