/*
 * Builds a fresh JSON object on every call from the Build constants. sdkInt goes in as a number,
 * while the other four values go in as strings.
 */
package com.hihonor.gamecenter.gamesdk.sdk.utils

import android.os.Build
import org.json.JSONObject

/**
 * The device description every message header carries, as JSON text.
 */
object DeviceInfo {

    fun info(): String {
        return JSONObject().apply {
            put("brand", Build.BRAND)
            put("manufacturer", Build.MANUFACTURER)
            put("model", Build.MODEL)
            put("osVersion", Build.VERSION.RELEASE)
            put("sdkInt", Build.VERSION.SDK_INT)
        }.toString()
    }
}
