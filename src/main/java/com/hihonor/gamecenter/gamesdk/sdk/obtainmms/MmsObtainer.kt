/*
 * Asks the package manager which package installed this app and caches the answer in installer for
 * the rest of the process.
 */
package com.hihonor.gamecenter.gamesdk.sdk.obtainmms

import android.os.Build
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * Finds which app market installed the game, once per process, for the core's tracking info.
 */
object MmsObtainer {

    private const val TAG = "MmsObtainer"

    /** The installing market's package name, or "" when unknown. */
    var installer = ""
        private set

    fun obtain() {
        // A name that was found is kept, but an empty result means the next call asks again.
        if (installer.isNotEmpty()) return
        // Any exception, or a null installer from either API, leaves installer as an empty string.
        installer = runCatching {
            val context = AppContextProvider.sAppContext
            val pm = context.packageManager
            // API 30 (R) and later use getInstallSourceInfo; older versions use the deprecated
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pm.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(context.packageName)
            }
        }.getOrNull() ?: ""
        SDKLog.d(TAG, "installer: $installer")
    }
}
