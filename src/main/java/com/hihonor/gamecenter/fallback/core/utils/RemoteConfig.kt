/*
 * Resolves a string setting through three sources in a fixed order: private preferences, then a
 * JVM system property, then the bundled resource.
 */
package com.hihonor.gamecenter.fallback.core.utils

import android.content.Context
import com.hihonor.gamecenter.fallback.core.App

/**
 * Remote-config values. A value stored under the key (the SharedPreferences file
 * "game_sdk_remote_config", or a system property of the same key) overrides the resource default.
 */
object RemoteConfig {

    private const val SP_NAME = "game_sdk_remote_config"

    fun getString(key: String, resId: Int): String {
        val context = App.appContext
        val stored = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null)
        // An empty stored value counts as absent and falls through to the property, and then to
        // the resource.
        if (!stored.isNullOrEmpty()) return stored
        val property = System.getProperty(key)
        if (!property.isNullOrEmpty()) return property
        // The resource is the last source, so resId must name an existing string or
        // Resources.getString throws.
        return context.getString(resId)
    }
}
