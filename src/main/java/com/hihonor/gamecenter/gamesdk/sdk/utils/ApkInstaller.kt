/*
 * Launches the system package installer for a downloaded APK, opens URLs in an external viewer and
 * looks up installed packages. installPackage checks that the file exists and reports when the
 * install-unknown-apps permission is missing. It then builds a VIEW intent through
 * buildInstallIntent, which uses getFileUri to turn the path into a content URI on N and later,
 * and starts it for a result so the caller's Activity can tell the two install modes apart by
 * request code. Every public entry point catches Throwable and logs it rather than propagating, so
 * failures show up only as false, null or no effect.
 */
package com.hihonor.gamecenter.gamesdk.sdk.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import com.hihonor.gamecenter.gamesdk.common.framework.utils.logger.Logger
import com.hihonor.gamecenter.gamesdk.sdk.ActivityDispatcher
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.FileProviderCompat
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.io.File

object ApkInstaller {

    /**
     * The URL is parsed as given and the intent carries FLAG_ACTIVITY_NEW_TASK; any Throwable
     * raised while dispatching is logged under the ApkManager tag and swallowed.
     */
    fun openUrl(url: String?) {
        try {
            ActivityDispatcher.instance.runWithActivity {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.resolveActivity(AppContextProvider.sAppContext.packageManager)
                it.startActivity(intent)
            }
        } catch (e: Throwable) {
            SDKLog.e("ApkManager", "open browser error! ${e.message}")
        }
    }

    /**
     * Before Android O the permission to install from unknown sources is not per-app, so true is
     * returned; from O on, the package manager's per-app answer decides.
     */
    fun canRequestInstall(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        return AppContextProvider.sAppContext.packageManager.canRequestPackageInstalls()
    }

    /**
     * Returns true only when the file exists, activity is non-null and starting the installer
     * threw nothing. The result returns to the activity with request code 301 for a speed install
     * and 302 otherwise.
     */
    @Suppress("DEPRECATION")
    fun installPackage(
        activity: Activity?,
        apkFilePath: String,
        isSpeedInstall: Boolean,
        onReportPermissionShow: (guideType: String) -> Unit
    ): Boolean {
        if (!File(apkFilePath).exists()) {
            SDKLog.d("ApkManager", "installPackageNormal file not exists()")
            return false
        }

        try {
            SDKLog.d("ApkManager", "installPackageNormal start: $activity")
            if (activity != null) {
                // A missing permission is only reported, as guide type "1" for a speed install or
                // "2" otherwise; the install intent is still started either way.
                if (!canRequestInstall()) {
                    onReportPermissionShow.invoke(
                        if (isSpeedInstall) "1" else "2"
                    )
                }
                val install = buildInstallIntent(apkFilePath)

                // The read and write grants are added only when both the device and the activity's
                // target SDK are N or later, which matches when getFileUri hands out a content
                // URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    activity.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.N
                ) {
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                }
                SDKLog.d("ApkManager", "startActivityForResult")
                activity.startActivityForResult(
                    install,
                    if (isSpeedInstall) 301 else 302
                )
            }
            return activity != null
        } catch (e: Throwable) {
            SDKLog.e("ApkManager", "installPackageNormal Throwable: $e")
        }
        return false
    }

    private fun buildInstallIntent(path: String): Intent {
        val apkFile = File(path)
        val uri = getFileUri(apkFile)
        return Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            action = Intent.ACTION_VIEW
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setDataAndType(uri, "application/vnd.android.package-archive")
        }
    }

    /**
     * Returns null when context is null, when the package is not installed (the lookup exception
     * is caught and logged) or when any other Throwable occurs; flags 0 request no extra fields.
     */
    fun getPackageInfo(context: Context?, pkgName: String): PackageInfo? {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context?.packageManager?.getPackageInfo(pkgName, 0)
        } catch (e: Throwable) {
            SDKLog.e("ApkManager", "getAppInfo Exception: $e")
        }
        return packageInfo
    }

    private fun getFileUri(file: File): Uri {
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProviderCompat.getUriForFile(
                AppContextProvider.sAppContext,
                AppContextProvider.sAppContext.packageName + ".gcjoint.fileprovider",
                file
            )
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    /**
     * Reports whether setPackage succeeded instead of throwing, and logs the message on failure.
     */
    fun setIntentPackage(intent: Intent, packageName: String): Boolean {
        return try {
            intent.setPackage(packageName)
            true
        } catch (e: Throwable) {
            Logger.e("ApkManager", "setPackage error: ${e.message}")
            false
        }
    }
}
