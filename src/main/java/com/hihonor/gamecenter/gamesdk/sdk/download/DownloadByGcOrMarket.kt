/*
 * Checks whether the game center app is installed and new enough to download for the SDK, and
 * starts such downloads. Installed state and version come from PackageManager, looked up by a
 * fixed package name. getVersion and getVersionCode feed isGcSupportDownload, and isInstall feeds
 * isGcInstall. go2GcDownload hands the package to ExDownloader with auto-install and only logs
 * progress and failures. The object is also a DownloadInstallListener whose callbacks only log,
 * and getDownloadInstallTask builds tasks for that install library.
 */
package com.hihonor.gamecenter.gamesdk.sdk.download

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.hihonor.dlinstall.DownloadInstallListener
import com.hihonor.dlinstall.DownloadInstallTask
import com.hihonor.dlinstall.DownloadInstallTaskBuilder
import com.hihonor.gamecenter.exdownload.ExDownloader
import com.hihonor.gamecenter.exdownload.listener.DownloadCallBack
import com.hihonor.gamecenter.exdownload.utils.DownloadAction
import com.hihonor.gamecenter.exdownload.utils.ExDownloadState
import com.hihonor.gamecenter.externalservice.downloader.ExDownloadInfoTransfer
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.util.Locale

object DownloadByGcOrMarket : DownloadInstallListener {

    private const val TAG = "DownloadByGcOrMarket"
    private const val GAME_CENTER_PKG = "com.hihonor.gamecenter"
    /**
     * This is the lowest game center version code that counts as download-capable, and it is
     * compared with >=.
     */
    private const val GAME_CENTER_DOWNLOAD_VERSION_CODE = 160007100

    /**
     * Returns 0 when getVersion yields an empty string, for example when the package is absent, so
     * isGcSupportDownload is then false. With a version "160007100" the parsed value equals the
     * threshold and download is supported.
     */
    private fun getVersionCode(pkgName: String): Int {
        val versionCode = getVersion(pkgName)
        return if (TextUtils.isEmpty(versionCode)) {
            0
        } else Integer.parseInt(versionCode)
    }

    private fun isHonor(): Boolean {
        // Uppercasing with Locale.ROOT keeps the match independent of the device locale, so a
        // brand of "honor" or "Honor" still matches.
        val brand = Build.BRAND.uppercase(Locale.ROOT)
        return TextUtils.equals("HONOR", brand) || TextUtils.equals("RONGYAO", brand)
    }

    /**
     * The app context is cast to Application, so this throws ClassCastException if sAppContext is
     * not one. The CONTINUE action with autoInstall set starts or resumes the download and
     * installs when it is done.
     */
    fun go2GcDownload(pkgName: String) {
        ExDownloader.defaultInstance.newTask(AppContextProvider.sAppContext as Application)
            .download(pkgName, DownloadAction.CONTINUE, autoInstall = true)
            .setCallback(object : DownloadCallBack {
                override fun onPublish(downloadInfoBean: ExDownloadInfoTransfer) {
                    SDKLog.e(
                        TAG,
                        "onPublish progress -> ${downloadInfoBean.progress}, downloadstate:" + "${downloadInfoBean.state}"
                    )
                    // Reaching the INSTALLING state means the download has finished, and here that
                    // event is only logged.
                    if (downloadInfoBean.state == ExDownloadState.INSTALLING.status) {
                        SDKLog.e(TAG, "finish download, destroy floating layer.")
                    }
                }

                override fun onFail(pkgName: String?, errorCode: Int) {
                    SDKLog.e(TAG, "pkgName->" + pkgName + ",errorCode -> " + errorCode)
                }
            })
    }

    /**
     * Each listener callback only logs the package name and ignores the type, progress and error
     * arguments.
     */
    override fun onDownloadSuccess(type: Int, pkgName: String) {
        SDKLog.i(TAG, "onDownloadSuccess -> ${pkgName}")
    }

    override fun onDownloadWaiting(type: Int, pkgName: String) {
        SDKLog.i(TAG, "onDownloadWaiting -> ${pkgName}")
    }

    override fun onDownloadStart(type: Int, pkgName: String) {
        SDKLog.i(TAG, "onDownloadStart -> ${pkgName}")
    }

    override fun onDownloadPause(type: Int, pkgName: String) {
        SDKLog.i(TAG, "onDownloadPause -> ${pkgName}")
    }

    override fun onDownloadFail(type: Int, pkgName: String, errorCode: Int, errorMsg: String) {
        SDKLog.i(TAG, "onDownloadFail -> ${pkgName}")
    }

    override fun onDownloadProgress(
        type: Int,
        pkgName: String,
        downloaded: Long,
        total: Long,
        percent: Float
    ) {
        SDKLog.i(TAG, "onDownloadProgress -> ${pkgName}")
    }

    override fun onInstallSuccess(type: Int, pkgName: String) {
        SDKLog.i(TAG, "onInstallSuccess -> ${pkgName}")
    }

    override fun onInstallStart(type: Int, pkgName: String) {
        SDKLog.i(TAG, "onInstallStart -> ${pkgName}")
    }

    override fun onInstallFail(type: Int, pkgName: String, errorCode: Int, errorMsg: String) {
        SDKLog.i(TAG, "onInstallFail -> ${pkgName}")
    }

    override fun onServiceShutdown() {
        SDKLog.i(TAG, "onServiceShutdown")
    }

    /**
     * Returns "" when the PackageManager is null or the lookup throws, and otherwise returns the
     * integer versionCode as text.
     */
    private fun getVersion(pkgName: String): String {
        var version = ""
        val context = AppContextProvider.sAppContext
        val pm = context.packageManager
        if (pm != null) {
            try {
                val packageInfo = pm.getPackageInfo(pkgName, 0)
                version = packageInfo.versionCode.toString()
            } catch (e: RuntimeException) {
                SDKLog.e(TAG, "Failed to get Package managers Package Info")
            } catch (e: PackageManager.NameNotFoundException) {
                SDKLog.e(TAG, "Failed to get Package managers Package Info")
            }
        }
        return version
    }

    /**
     * Only NameNotFoundException is caught and treated as not installed. Any other
     * RuntimeException from the lookup propagates to the caller, unlike in getVersion.
     */
    private fun isInstall(pkgName: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = AppContextProvider.sAppContext.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // not installed
        }
        return packageInfo != null
    }

    fun getDownloadInstallTask(pkgName: String): DownloadInstallTask? {
        // An empty package name yields null instead of a task.
        if (pkgName.isEmpty()) return null
        val context = AppContextProvider.sAppContext
        // Install is enabled on the built task, so it installs the package after downloading it.
        return DownloadInstallTaskBuilder.create(context, pkgName)
            .setNeedInstall(true)
            .build()
    }

    fun isGcInstall(): Boolean {
        return isInstall(GAME_CENTER_PKG)
    }

    fun isGcSupportDownload(): Boolean {
        return getVersionCode(GAME_CENTER_PKG) >= GAME_CENTER_DOWNLOAD_VERSION_CODE
    }
}
