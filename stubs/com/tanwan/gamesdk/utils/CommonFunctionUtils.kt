// Stand-in for the tanwan host's common functions (com.tanwan.gamesdk.utils.CommonFunctionUtils), which
// are not here. Written from its caller BaseChannelSdk.getThirdLoginParam ("agent_id", "site_id"): read
// from the game's application meta-data "TW_AGENT_ID" / "TW_SITE_ID"; empty when the game declares none.
package com.tanwan.gamesdk.utils

import android.content.Context
import android.content.pm.PackageManager

object CommonFunctionUtils {
    @JvmStatic
    fun getAgentId(context: Context?): String = metaData(context, "TW_AGENT_ID")

    @JvmStatic
    fun getSiteId(context: Context?): String = metaData(context, "TW_SITE_ID")

    private fun metaData(context: Context?, key: String): String {
        if (context == null) return ""
        return runCatching {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            @Suppress("DEPRECATION")
            info.metaData?.get(key)?.toString()
        }.getOrNull() ?: ""
    }
}
