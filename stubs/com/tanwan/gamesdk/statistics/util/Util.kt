// Stand-in for the tanwan host's statistics utility (com.tanwan.gamesdk.statistics.util.Util), which is
// not here. Written from its caller BaseChannelSdk.getThirdLoginParam ("uuid"): the device's ANDROID_ID,
// or, where there is none, a random id made once and kept in the preferences "tanwan_device".
package com.tanwan.gamesdk.statistics.util

import android.content.Context
import android.provider.Settings
import java.util.UUID

object Util {
    @JvmStatic
    fun getDeviceParams(context: Context?): String {
        if (context == null) return ""
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()
        if (!androidId.isNullOrEmpty()) return androidId
        val prefs = context.getSharedPreferences("tanwan_device", Context.MODE_PRIVATE)
        return prefs.getString("uuid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("uuid", it).apply()
        }
    }
}
