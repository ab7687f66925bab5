/*
 * Exposes two URL strings that are read from RemoteConfig on every access, each by key together
 * with a bundled string resource.
 */
package com.hihonor.gamecenter.fallback.core.net.utils

import com.hihonor.gamecenter.fallback.core.utils.RemoteConfig
import com.hihonor.gamecenter.gamesdk.sdk.aar.R

class UrlConfig {

    companion object {

        val gcUrl: String
            get() = RemoteConfig.getString("game_sdk_gc_url", R.string.game_sdk_gc_url)

        val haUrl: String
            get() = RemoteConfig.getString("game_sdk_ha_url", R.string.game_sdk_ha_url)
    }

}
