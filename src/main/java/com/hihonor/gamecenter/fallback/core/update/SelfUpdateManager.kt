/*
 * Checks whether the host app, whose package name is the session key, has a newer version on the
 * server. If it does, the code shows an update dialog and sends the user's choice to an in-app
 * download, to the update checker, or to a store deep link. The update prompt goes checkUpdate,
 * then requestSelfUpdate, then the session config manager, then an asynchronous read of the stored
 * prompt time, then the dialog, then the dialog listener. Every collaborator is reached through
 * the Session, and the prompt-time key read and written through session.core is the only stored
 * state. Separate entry points forward service checks and query service APK details on a
 * background thread.
 */
package com.hihonor.gamecenter.fallback.core.update

import android.content.pm.PackageInfo
import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.fallback.core.bean.ApkDownloadInfoBean
import com.hihonor.gamecenter.fallback.core.bean.ApkInfoReq
import com.hihonor.gamecenter.fallback.core.bean.AppInfoBtoBean
import com.hihonor.gamecenter.fallback.core.bean.GetAppsUpdateResp
import com.hihonor.gamecenter.fallback.core.config.RequestCallback
import com.hihonor.gamecenter.fallback.core.dialog.listener.DialogListener
import com.hihonor.gamecenter.fallback.core.net.utils.DateUtils
import com.hihonor.gamecenter.fallback.core.net.utils.DeviceUtils
import com.hihonor.gamecenter.fallback.core.net.utils.PackageUtils
import com.hihonor.gamecenter.fallback.core.net.utils.ResultCallback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.update.listener.AppUpdateListener
import com.hihonor.gamecenter.fallback.core.update.listener.SelfUpdateCheckListener
import com.hihonor.gamecenter.fallback.core.update.listener.ServiceCheckListener
import com.hihonor.gamecenter.fallback.core.utils.NetworkUtils
import com.hihonor.gamecenter.fallback.core.utils.TaskRunner
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.common.framework.data.JumpMarketDetailBean
import com.hihonor.gamecenter.gamesdk.sdk.aar.R
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadListener
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.resource.ResourceUtil

/**
 * Holds no mutable state of its own. Every network call, dialog, report and stored value goes
 * through the session passed in here.
 */
class SelfUpdateManager(private val session: Session) {

    private val logTag = "UpdateModule"
    /**
     * Used as the target package for both branches of openDownloadPage.
     */
    private val gameCenterPackage = "com.hihonor.gamecenter"


    /**
     * If the session-key package is not installed, the method returns without calling any listener
     * method. With no network, it still asks the update checker for a version-1 update with no
     * listener, reports error 404 with a localized message, and closes the app manager's dialog.
     */
    fun checkUpdate(listener: SelfUpdateCheckListener) {
        val packageName = session.sessionKey

        val context = App.instance.appContext
        val packageInfo = PackageUtils.getPackageInfo(context, packageName)
        if (packageInfo != null) {
            if (!NetworkUtils.instance.isNetworkAvailable()) {
                SDKLog.d(logTag, "autoUpdateCPSelf noNetwork")
                session.updateChecker.checkSelfUpdate(listener = null, updateVer = 1, deepLinkUrl = null)
                val noNetworkMsg = App.instance.appContext.resources.getString(ResourceUtil.getStringId(
                    App.instance.appContext,
                    "game_sdk_download_apk_net_error_hint",
                    R.string.game_sdk_download_apk_net_error_hint
                ))
                listener.onError(
                    404,
                    noNetworkMsg
                )
                session.appManager.dismiss()
                return
            }
            // Every result from here comes back asynchronously through the AppUpdateListener. A
            // failure is forwarded to the caller unchanged.
            requestSelfUpdate(packageInfo, object : AppUpdateListener {
                override fun onResult(appInfo: AppInfoBtoBean?) {
                    // The stored prompt time defaults to 0L when nothing has been saved, and the
                    // throttle decision runs inside this read callback.
                    session.core.readValue("sp_key_force_update_show_time", 0L) { lastForceUpdateTime ->
                        // 非强制更新：距上次提示不足一天则不再提示
                        if (appInfo == null || (!appInfo.forceUpdate && DateUtils.instance.daysSince(lastForceUpdateTime) == 0)) {
                            // appInfo is null when the server returned no data or an empty apkUrl,
                            // so both cases report false. onResult(true) is never called on this
                            // path; the caller hears back only through the dialog actions.
                            listener.onResult(false)
                            SDKLog.i(logTag, "updateCPSelf haveNot NewVersion")
                            return@readValue
                        }
                        SDKLog.i(logTag, "updateCPSelf have NewVersion")
                        if (!appInfo.forceUpdate) {
                            // Only non-forced prompts record the time, so a forced update never
                            // starts or resets the throttle. The time is saved before the
                            // account-removed check below, so the day counts even when no dialog is
                            // shown.
                            session.core.saveValue("sp_key_force_update_show_time", System.currentTimeMillis())
                        }
                        // Once the account is removed, this returns without showing the dialog
                        // and without calling any listener method.
                        if (session.isAccountRemoved) {
                            return@readValue
                        }
                        // A forced update skips the time check and reaches this dialog every time
                        // checkUpdate runs.
                        session.appManager.showUpdateDialog(
                            isForce = appInfo.forceUpdate,
                            appInfo = appInfo,
                            listener = object : DialogListener {
                                // Position 0 starts the in-app APK download. Position 1 asks the
                                // update checker for version 1. Position 2 passes the store deep
                                // link with version 2. Any other position is reported and then
                                // does nothing.
                                override fun onConfirm(position: Int) {
                                    SDKLog.i(logTag, "showCPSelfDialog confirm")
                                    // The report is sent before the account-removed check, so a
                                    // confirm is recorded even when no action follows it.
                                    session.reporter.report(
                                        openType = "1",
                                        src = "2",
                                        extend = getInstalledStoreType(),
                                        isForce = appInfo.forceUpdate,
                                        result = resolveUpdateType(position, appInfo.appStoreUpdateDeepLink)
                                    )
                                    if (session.isAccountRemoved) {
                                        return
                                    }
                                    // There is no else branch, so a position outside 0 to 2 leaves
                                    // the caller's listener uncalled.
                                    when (position) {
                                        0 -> {
                                            SDKLog.e(logTag, "check gameCenter or Market not exist")
                                            downloadCPSelfUpdate(appInfo, listener)
                                        }
                                        1 -> {
                                            session.updateChecker.checkSelfUpdate(
                                                listener = listener,
                                                updateVer = 1
                                            )
                                        }
                                        2 -> {
                                            session.updateChecker.checkSelfUpdate(
                                                listener = listener,
                                                updateVer = 2,
                                                deepLinkUrl = appInfo.appStoreUpdateDeepLink
                                            )
                                        }
                                    }
                                }

                                // Unlike confirm, cancel does not check the account-removed flag.
                                // It reports openType 2 with no result value and always notifies
                                // the caller.
                                override fun cancel() {
                                    SDKLog.i(logTag, "showCPSelfDialog onCancel")
                                    session.reporter.report(openType = "2", src = "2", extend = getInstalledStoreType(), isForce = appInfo.forceUpdate)
                                    listener.onCancel()
                                }
                            })
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    SDKLog.i(logTag, "updateCPSelf onFail message :$message")
                    listener.onError(code, message)
                }

            })
        }
    }

    /**
     * Maps download callbacks onto the caller's listener: cancel becomes onCancel and error
     * becomes onError(502). A successful download only logs and does not notify the caller.
     */
    fun downloadCPSelfUpdate(appInfo: AppInfoBtoBean, listener: SelfUpdateCheckListener) {
        session.updateChecker.downloadSelfUpdate(appInfo, listener, object : DownloadListener() {
            override fun cancel() {
                SDKLog.i(logTag, "downloadCPSelf onCancel")
                listener.onCancel()
            }

            override fun error() {
                SDKLog.i(logTag, "downloadCPSelf error")
                listener.onError(502, "Download error")
            }

            override fun success(filePath: String) {
                SDKLog.i(logTag, "downloadCPSelf success")
            }
        })
    }


    /**
     * When the app market is installed, the url is ignored and the market detail page for the game
     * center package opens. Otherwise the url is opened in a browser through a deep link.
     */
    fun openDownloadPage(url: String) {
        if (DeviceUtils.instance.isAppMarketInstalled()) {
            session.core.openMarketDetail(
                JumpMarketDetailBean(
                    type = "jump_resource_app_market",
                    packageName = gameCenterPackage
                )
            )
            SDKLog.i(logTag, "activity2DownloadGc open  market detail page")
        } else {
            session.core.openMarketDetail(
                JumpMarketDetailBean(
                    type = "jump_resource_open_browser",
                    packageName = gameCenterPackage,
                    jumpByDeeplink = true,
                    deepLinkUrl = url
                )
            )
            SDKLog.i(logTag, "go2LinkDownload open browser")
        }
    }

    /**
     * 更新游戏端版本信息
     */
    fun requestSelfUpdate(appInfo: PackageInfo, listener: AppUpdateListener) {
        // The PackageInfo argument is not read here. The request goes out through the session
        // config manager.
        session.configManager.requestAppUpdate(object : RequestCallback<GetAppsUpdateResp> {
            override fun onSuccess(result: GetAppsUpdateResp) {
                // Data present with apkUrl "x" gives the data. Data null, or an apkUrl that is
                // null or "", gives null, which checkUpdate treats as no new version.
                if (result.data != null && !result.data?.apkUrl.isNullOrEmpty()) {
                    listener.onResult(result.data)
                } else {
                    listener.onResult(null)
                }
            }

            override fun onFailure(code: Int, message: String) {
                SDKLog.e(logTag, "requestAppUpdate code: $code,message： $message")
                // For an unsupported service, the server message is replaced with localized text
                // and the dialog is dismissed. Any other code passes its original message through
                // and leaves the dialog open.
                if (code == ErrorCode.SERVICE_NOT_SUPPORT.code) {
                    listener.onFailure(code, App.instance.appContext.resources.getString(ResourceUtil.getStringId(
                        App.instance.appContext,
                        "game_sdk_no_service_tips",
                        R.string.game_sdk_no_service_tips
                    )))
                    session.appManager.dismiss()
                } else {
                    listener.onFailure(code, message)
                }
            }
        })
    }

    /**
     * Passes each of the three checker callbacks straight through to the given listener, with the
     * same arguments.
     */
    fun updateHonorService(onHonorServiceCheckListener: ServiceCheckListener) {
        session.updateChecker.checkService(object : ServiceCheckListener {
            override fun onServiceAvailable() {
                onHonorServiceCheckListener.onServiceAvailable()
            }

            override fun onServiceError(code: Int, message: String) {
                onHonorServiceCheckListener.onServiceError(code, message)
            }

            override fun onQueryResult(installed: Boolean, apkResp: ApkDownloadInfoBean?) {
                onHonorServiceCheckListener.onQueryResult(installed, apkResp)
            }
        })
    }

    /**
     * Game center takes priority over app market. With both installed the result is "1", with only
     * the market it is "2", and with neither it is "3". The value is sent as the report's extend
     * field.
     */
    fun getInstalledStoreType(): String {
        val honorPkg = "com.hihonor.gamecenter"
        val appMktPkg = "com.hihonor.appmarket"
        val context = App.instance.appContext
        val mHonorPkg = PackageUtils.getPackageInfo(context, honorPkg)
        val mAppMktPkg = PackageUtils.getPackageInfo(context, appMktPkg)

        return when {
            mHonorPkg != null -> "1"
            mAppMktPkg != null -> "2"
            else -> "3"
        }
    }

    /**
     * Only position 2 gives a non-empty type. For example, position 2 with link "a", an available
     * checker and an Honor device gives "1". Position 2 with a null link gives "2". Positions 0
     * and 1 give "".
     */
    fun resolveUpdateType(position: Int, link: String?): String {
        return when (position) {
            2 -> {
                if (!link.isNullOrEmpty() && session.updateChecker.isAvailable() && DeviceUtils.instance.isHonorBrand()) {
                    "1"
                } else {
                    "2"
                }
            }

            else -> {
                ""
            }
        }
    }

    /**
     * The manager passes itself because the companion function cannot reach the instance's session
     * otherwise.
     */
    fun queryServiceApkInBackground(versionCode: Int, listener: ServiceCheckListener) {
        TaskRunner.runInBackground { queryServiceApk(versionCode, this, listener) }
    }

    companion object {
        /**
         * Being in the companion lets this function read the private session and logTag of the
         * manager it is given.
         */
        private fun queryServiceApk(versionCode: Int, manager: SelfUpdateManager, listener: ServiceCheckListener) {
            // The country code is uppercased before it goes into the request, so "cn" is sent as
            // "CN".
            val countryCode = DeviceUtils.instance.getCountryCode().uppercase()
            val apkInfoReq = ApkInfoReq(versionCode, countryCode)
            manager.session.netRepository.queryApkInfo(apkInfoReq, object : ResultCallback<ApkDownloadInfoBean> {
                override fun onSuccess(t: ApkDownloadInfoBean) {
                    // The flag is true only when data exists and its downloadUrl is non-null and
                    // non-empty. The whole response object is passed on either way.
                    val installed = t.data?.downloadUrl.isNullOrEmpty().not()
                    listener.onQueryResult(installed, t)
                }

                override fun onFailure(code: Int, message: String) {
                    // The string is looked up under a different name than in requestSelfUpdate but
                    // with the same fallback resource id. Only the non-service branch logs the
                    // failure.
                    if (code == ErrorCode.SERVICE_NOT_SUPPORT.code) {
                        listener.onServiceError(
                            code,
                            App.instance.appContext.resources.getString(
                                ResourceUtil.getStringId(
                                    App.instance.appContext,
                                    "gcjoint_sdk_no_service_tips",
                                    R.string.game_sdk_no_service_tips
                                )
                            )
                        )
                    } else {
                        SDKLog.e(manager.logTag, "query service apk failed.")
                        listener.onServiceError(code, message)
                    }
                }
            })
        }
    }
}
