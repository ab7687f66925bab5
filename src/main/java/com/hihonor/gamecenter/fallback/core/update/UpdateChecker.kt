/*
 * Tracks at most one download at a time. startDownload records its listener and follow-up action,
 * then asks session.core to download. onDownloadResult later finishes and clears that record on
 * success, error or cancel. A self update either jumps to another app or downloads and installs
 * through the SDK. The account-service path compares the installed versionCode with
 * HONOR_ID_MIN_VERSION, asks updateManager for an APK, downloads it and starts
 * InstallHonorIdActivity, mapping each outcome onto the ServiceCheckListener.
 */
package com.hihonor.gamecenter.fallback.core.update

import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.fallback.core.bean.ApkDownloadInfoBean
import com.hihonor.gamecenter.fallback.core.bean.AppInfoBtoBean
import com.hihonor.gamecenter.fallback.core.net.utils.DeviceUtils
import com.hihonor.gamecenter.fallback.core.net.utils.PackageUtils
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.update.listener.SelfUpdateCheckListener
import com.hihonor.gamecenter.fallback.core.update.listener.ServiceCheckListener
import com.hihonor.gamecenter.gamesdk.common.framework.data.DownLoadResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.InstallPackageBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.JumpMarketDetailBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.StartDownloadBean
import com.hihonor.gamecenter.gamesdk.sdk.ActivityDispatcher
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadListener
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * Runs the update work of one session through the SDK: hands the game's update to the game center
 * or app market, downloads APKs (the SDK's DownloadManager answers "client_start_download" and
 * reports back through "server_download_manager", passed on to [onDownloadResult]) and installs
 * them ("client_install_package_normal", or InstallHonorIdActivity for the account service).
 */
class UpdateChecker(private val session: Session) {

    private val logTag = "UpdateChecker"

    /**
     * Only one download is tracked. Starting another replaces this record, and the earlier
     * listener then hears nothing more from onDownloadResult.
     */
    private var pending: PendingDownload? = null

    /**
     * Pairs the caller's DownloadListener with what to do with the file path after a successful
     * download.
     */
    private class PendingDownload(
        val listener: DownloadListener,
        val onDownloaded: (String) -> Unit
    )

    /** Whether an app market is there to open the store's update deep link. */
    fun isAvailable(): Boolean = DeviceUtils.isAppMarketInstalled()

    /**
     * Hands the game's update to another app: [updateVer] 1 the game center's detail page, 2 the app
     * market (through [deepLinkUrl] when there is one). [listener] hears that the update went on
     * there.
     */
    fun checkSelfUpdate(listener: SelfUpdateCheckListener?, updateVer: Int, deepLinkUrl: String? = null) {
        SDKLog.i(logTag, "checkSelfUpdate updateVer:$updateVer")
        /**
         * Example: updateVer 2 with a null deep link gives jumpByDeeplink false and an empty
         * deepLinkUrl. Any value other than 1 or 2 returns without calling the listener.
         */
        val bean = when (updateVer) {
            1 -> JumpMarketDetailBean(type = JUMP_GAME_CENTER, packageName = session.packageName, isAutoDownload = true)
            2 -> JumpMarketDetailBean(
                type = JUMP_APP_MARKET,
                packageName = session.packageName,
                jumpByDeeplink = !deepLinkUrl.isNullOrEmpty(),
                deepLinkUrl = deepLinkUrl ?: ""
            )
            else -> return
        }
        session.core.jumpMarketDetail(bean)
        /**
         * Reported as true right after the jump request; its outcome is not checked.
         */
        listener?.onResult(true)
    }

    /**
     * Downloads the game's new version and, once downloaded, has the SDK install it.
     * [downloadListener] hears success, error and cancel of the download.
     */
    fun downloadSelfUpdate(
        appInfo: AppInfoBtoBean,
        @Suppress("UNUSED_PARAMETER") listener: SelfUpdateCheckListener,
        downloadListener: DownloadListener
    ) {
        // An empty package name in appInfo falls back to the game's own package.
        val packageName = appInfo.packageName.ifEmpty { session.packageName }
        // The install runs only after onDownloadResult reports success with a non-empty path.
        startDownload(appInfo.apkUrl, packageName, downloadListener) { path ->
            session.core.installPackageNormal(InstallPackageBean(path, false))
        }
    }

    /**
     * Checks the account service (Honor ID): new enough → onQueryResult(true); otherwise the server
     * is asked for its APK, which is downloaded (onServiceAvailable) and installed; the install's
     * outcome answers onQueryResult or onServiceError.
     */
    fun checkService(listener: ServiceCheckListener) {
        // Read fresh on each call, so an install made between calls is seen.
        val installed = PackageUtils.getPackageInfo(App.getContext(), HONOR_ID_PKG)
        // A missing package counts as version 0, which is what the server query receives. Example:
        // an installed versionCode one below HONOR_ID_MIN_VERSION fails the test below, so the
        // server is asked.
        @Suppress("DEPRECATION")
        val installedVersion = installed?.versionCode ?: 0
        if (installed != null && installedVersion >= HONOR_ID_MIN_VERSION) {
            listener.onQueryResult(true, null)
            return
        }
        session.updateManager.queryServiceApkInBackground(installedVersion, object : ServiceCheckListener {
            override fun onServiceAvailable() {
                listener.onServiceAvailable()
            }

            override fun onServiceError(code: Int, message: String) {
                listener.onServiceError(code, message)
            }

            // Here installed is the query's own flag, shadowing the outer PackageInfo value. A
            // false flag or a missing data block ends with ERROR_SERVICE_NOT_INSTALLED.
            override fun onQueryResult(installed: Boolean, apkResp: ApkDownloadInfoBean?) {
                val apk = apkResp?.data
                if (!installed || apk == null) {
                    listener.onServiceError(ERROR_SERVICE_NOT_INSTALLED, "no account service apk")
                    return
                }
                // The caller hears onServiceAvailable before the download starts; the final result
                // comes from installService.
                listener.onServiceAvailable()
                // versionCode is widened to Long for InstallHonorIdActivity.
                installService(apk.downloadUrl, apk.versionCode.toLong(), apkResp, listener)
            }
        })
    }

    private fun installService(
        url: String?,
        versionCode: Long,
        apkResp: ApkDownloadInfoBean,
        listener: ServiceCheckListener
    ) {
        // Shared by download cancel, declined install and failed install, so all three report the
        // same code and message.
        val notInstalled = { listener.onServiceError(ERROR_SERVICE_NOT_INSTALLED, "account service not installed") }
        // Download success is not overridden here; the install step runs from the onDownloaded
        // lambda passed below.
        val downloadListener = object : DownloadListener() {
            override fun error() {
                listener.onServiceError(ERROR_DOWNLOAD, "account service download error")
            }

            override fun cancel() {
                notInstalled()
            }
        }
        // runWithActivity supplies the activity that starts the install. The fifth argument joins
        // the account-service package and the game's package with an underscore.
        startDownload(url, HONOR_ID_PKG, downloadListener) { path ->
            ActivityDispatcher.instance.runWithActivity { activity ->
                InstallHonorIdActivity.start(
                    versionCode, activity, path, true, "${HONOR_ID_PKG}_${session.packageName}",
                    object : InstallListener {
                        override fun onInstalled() {
                            listener.onQueryResult(true, apkResp)
                        }

                        override fun onNotInstalled() {
                            notInstalled()
                        }

                        override fun onInstallFailed() {
                            notInstalled()
                        }
                    })
            }
        }
    }

    private fun startDownload(
        url: String?,
        packageName: String,
        listener: DownloadListener,
        onDownloaded: (String) -> Unit
    ) {
        // A missing url fails at once through listener.error, leaving any pending download as it
        // was.
        if (url.isNullOrEmpty()) {
            SDKLog.e(logTag, "startDownload no url for $packageName")
            listener.error()
            return
        }
        // Recorded before the SDK call, so a result that arrives right after it finds the
        // listener.
        pending = PendingDownload(listener, onDownloaded)
        session.core.startDownload(
            StartDownloadBean(url = url, packageName = packageName, downLoadState = "download_start")
        )
    }

    /**
     * A download result the SDK reported ("server_download_manager"): taskStart, progress,
     * success (with the file path), error or cancel.
     */
    fun onDownloadResult(result: DownLoadResultBean) {
        // A result with no pending download is ignored, for example one arriving after the last
        // download already finished.
        val download = pending ?: return
        SDKLog.d(logTag, "onDownloadResult ${result.state} ${result.progress}")
        // taskStart and progress only log; pending stays set until a final state arrives.
        when (result.state) {
            "success" -> {
                // Cleared before the callbacks run, so a download started from inside them is not
                // wiped afterwards.
                pending = null
                // A success with an empty path is treated as an error, and the install step does
                // not run.
                if (result.filePath.isEmpty()) {
                    download.listener.error()
                } else {
                    // The listener hears success before the install step starts.
                    download.listener.success(result.filePath)
                    download.onDownloaded(result.filePath)
                }
            }
            "error" -> {
                pending = null
                download.listener.error()
            }
            "cancel" -> {
                pending = null
                download.listener.cancel()
            }
        }
    }

    companion object {
        const val HONOR_ID_PKG = "com.hihonor.id"

        /** The lowest account-service version the SDK works with. */
        const val HONOR_ID_MIN_VERSION = 80300351

        /** The account service is not there and was not installed. */
        const val ERROR_SERVICE_NOT_INSTALLED = 2
        private const val ERROR_DOWNLOAD = 502

        private const val JUMP_GAME_CENTER = "jump_resource_game_center"
        private const val JUMP_APP_MARKET = "jump_resource_app_market"
    }
}
