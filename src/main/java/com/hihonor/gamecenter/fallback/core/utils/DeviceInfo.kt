/*
 * Classifies the device by the screen-size bits of the app configuration.
 */
package com.hihonor.gamecenter.fallback.core.utils

import android.content.res.Configuration
import com.hihonor.gamecenter.fallback.core.App

object DeviceInfo {

    /**
     * A tablet by screen size: large or bigger.
     */
    fun isPad(): Boolean {
        // Masking keeps only the size bits; large and xlarge compare at or above
        // SCREENLAYOUT_SIZE_LARGE, while small, normal and undefined fall below it.
        val layout = App.appContext.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
