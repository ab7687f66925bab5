/*
 * Turns update requests into a local download, an APK install or a jump to an app store, the game
 * center or a browser, and reports download state back through ApiManager. handleDownloadState
 * either starts a download with a new DownloadResultListener or calls f() on the task kept in
 * currentTask. That listener sets currentTask on taskStart and progress and clears it on cancel,
 * error and success, so the cancel path reaches a task only while one is running. Installing and
 * jumping borrow an Activity from ActivityDispatcher.runWithActivity.
 */
package com.hihonor.gamecenter.gamesdk.sdk.update

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.hihonor.dlinstall.s_c_620hnr
import com.hihonor.gamecenter.gamesdk.common.framework.data.DownLoadResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.JumpMarketDetailBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.StartDownloadBean
import com.hihonor.gamecenter.gamesdk.core.update.listener.UpdateListener
import com.hihonor.gamecenter.gamesdk.sdk.ActivityDispatcher
import com.hihonor.gamecenter.gamesdk.sdk.ApiManager
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadByGcOrMarket
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadInfo
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadListener
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadManager
import com.hihonor.gamecenter.gamesdk.sdk.download.MultipleExecutor
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.report.ReportHelper
import com.hihonor.gamecenter.gamesdk.sdk.utils.ApkInstaller
import com.hihonor.gamesdk.okdownload.s_c_gc52

/**
 * 默认的监听器，用于处理回调
 */
object UpdateClientManager : UpdateListener() {

    private const val TAG = "UpdateClientManager"

    /**
     * There is a single slot shared by the object and every listener, so a second running download
     * overwrites the first one's task.
     */
    private var currentTask: s_c_gc52? = null

    /**
     * Only url and packageName are copied from the bean into DownloadInfo.
     */
    private fun startDownload(bean: StartDownloadBean) {
        val downloadInfo = DownloadInfo()
        downloadInfo.url = bean.url
        downloadInfo.packageName = bean.packageName
        DownloadManager.getInstance().runDownloadTask(DownloadResultListener(), downloadInfo)
    }

    fun installPackage(filePath:String, isHonorService: Boolean) {
        var isInstall = false
        // isInstall is written inside the block and logged after runWithActivity returns, so the
        // log shows false whenever the block has not run by then.
        ActivityDispatcher.instance.runWithActivity { activity ->
            isInstall = ApkInstaller.installPackage(activity, filePath, isHonorService,
                onReportPermissionShow = { reportFrom ->
                    ReportHelper.report(reportFrom)
                })
        }
        SDKLog.d(TAG, " sdk downloadSuccess end installPackageNormal: $isInstall")
    }

    /**
     * States are matched as exact strings, and any other value is ignored.
     */
    fun handleDownloadState(startDownloadBean: StartDownloadBean){
        if (startDownloadBean.downLoadState == "download_start") {
            startDownload(startDownloadBean)
        }else if (startDownloadBean.downLoadState == "download_cancel") {
            // If no task is recorded, nothing is called.
            currentTask?.f()
        }
    }

    fun jumpToMarket(jumpMarketDetailBean: JumpMarketDetailBean){
        // Anything thrown synchronously in this block is logged by its message, and an unknown
        // jumpResource does nothing.
        runCatching {
            when(jumpMarketDetailBean.jumpResource){
                "jump_resource_app_market" -> {
                    val downloadInstallTask = DownloadByGcOrMarket.getDownloadInstallTask(jumpMarketDetailBean.packageName)
                    SDKLog.i(TAG, "checkAppMarketDeeplinkAndJump ")
                    ActivityDispatcher.instance.runWithActivity { activity ->
                        s_c_620hnr.a(activity, downloadInstallTask!!, 0)
                    }
                }
                "jump_resource_game_center" -> {
                    // The host app's own package is used for both apkname and thirdsourceid, not
                    // the bean's packageName.
                    val packageName = AppContextProvider.sAppContext.packageName
                    val autoDownloadFlag = if (jumpMarketDetailBean.isAutoDownload) "1" else "0"
                    val urlFormat = "gamecenter://contents?pageid=1002&apkname=%1s&thirdsourceid=%2s&autodownload=%3s"
                    val urlStr = String.format(urlFormat, packageName, packageName, autoDownloadFlag)
                    // 確保URL中没有空格
                    val url = urlStr.replace(" ", "")
                    // 創建Intent
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        // NEW_TASK is set because the start may come from outside the current
                        // task's flow.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    // The launch runs on the UI thread after 50 ms, outside runCatching, so only
                    // launchIntent's own catch covers it.
                    MultipleExecutor.runOnUiPostDelayed({
                        launchIntent(intent)
                    }, 50L)
                }
                "jump_resource_open_browser" -> {
                    ApkInstaller.openUrl(jumpMarketDetailBean.url)
                }
            }
        }.onFailure {
            SDKLog.e(TAG, it.message.toString())
        }
    }

    private fun launchIntent(intent: Intent) {
        ActivityDispatcher.instance.runWithActivity { activity ->
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                SDKLog.e(TAG, "appMarketDeeplinkAndJump failed: ${e.message}")
            }
        }
    }

    /**
     * Each callback forwards a state string ("cancel", "error", "progress", "success" or
     * "taskStart") to ApiManager.sendDownloadResult with the application context.
     */
    class DownloadResultListener : DownloadListener(){

        override fun cancel() {
            currentTask = null
            ApiManager.sendDownloadResult(AppContextProvider.sAppContext, DownLoadResultBean("cancel"))
        }

        override fun error() {
            currentTask = null
            ApiManager.sendDownloadResult(AppContextProvider.sAppContext, DownLoadResultBean("error"))
        }

        override fun progress(task: s_c_gc52, progress: Int) {
            // The task is recorded again on every progress update, not only at taskStart.
            currentTask = task
            ApiManager.sendDownloadResult(AppContextProvider.sAppContext, DownLoadResultBean("progress",progress))
        }

        override fun success(filePath: String) {
            currentTask = null
            // Success always reports 100 together with the downloaded file's path.
            ApiManager.sendDownloadResult(AppContextProvider.sAppContext, DownLoadResultBean("success",100,filePath))
        }

        override fun taskStart(task: s_c_gc52) {
            // The state is reported before the task is recorded, so a cancel arriving in between
            // finds currentTask still unset.
            ApiManager.sendDownloadResult(AppContextProvider.sAppContext, DownLoadResultBean("taskStart"))
            currentTask = task
        }

    }
}
