/*
 * Looks up an installed package's PackageInfo with no extra flags, turning the not-found exception
 * into null. UpdateChecker uses it to read the account service's versionCode.
 */
package com.hihonor.gamecenter.fallback.core.net.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object PackageUtils {

    /**
     * Null when the package is not installed.
     */
    fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
