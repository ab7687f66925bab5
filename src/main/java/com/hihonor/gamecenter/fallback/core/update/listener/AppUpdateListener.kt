/*
 * No newer version is not a failure: it arrives through onResult as null, while onFailure carries
 * only an error code and a message.
 */
package com.hihonor.gamecenter.fallback.core.update.listener

import com.hihonor.gamecenter.fallback.core.bean.AppInfoBtoBean

/**
 * Answer of the game update request: the newer version, or null when there is none.
 */
interface AppUpdateListener {
    fun onResult(appInfo: AppInfoBtoBean?)

    fun onFailure(code: Int, message: String)
}
