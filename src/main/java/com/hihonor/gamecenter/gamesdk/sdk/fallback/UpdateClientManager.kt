/*
 * Drives the fallback update download. handleDownloadState starts a download for "download_start"
 * and calls f() on the tracked task for "download_cancel". The inner listener forwards every
 * download event to FallbackApiManager as a DownLoadResultBean and keeps currentTask in step.
 * currentTask is set on start and progress and cleared on success, error and cancel, so a cancel
 * that arrives after the task has ended does nothing. installDownloadedFile separately runs the
 * package installer with an activity from ActivityDispatcher and passes installer reports to
 * FallbackReporter.
 */
package com.hihonor.gamecenter.gamesdk.sdk.fallback

import com.hihonor.gamecenter.gamesdk.common.framework.data.DownLoadResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.StartDownloadBean
import com.hihonor.gamecenter.gamesdk.core.update.listener.UpdateListener
import com.hihonor.gamecenter.gamesdk.sdk.ActivityDispatcher
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadInfo
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadListener
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadManager
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.utils.ApkInstaller
import com.hihonor.gamesdk.okdownload.s_c_gc52

object UpdateClientManager : UpdateListener() {
    private const val TAG = "UpdateClientManager"

    /** 当前正在执行的下载任务 */
    private var currentTask: s_c_gc52? = null

    private fun startDownload(bean: StartDownloadBean) {
        // Only the URL and package name are copied from the bean, and each start uses a fresh
        // listener.
        val downloadinfo = DownloadInfo()
        downloadinfo.url = bean.url
        downloadinfo.packageName = bean.packageName

        DownloadManager.getInstance()
            .runDownloadTask(UpdateDownloadListener(), downloadinfo)
    }

    /**
     * isHonorService is passed unchanged to ApkInstaller.
     */
    fun installDownloadedFile(filePath:String, isHonorService: Boolean){
        var isInstalled=false
        // The logged value stays false unless the installer call has already run when runWithActivity
        // returns.
        ActivityDispatcher.instance.runWithActivity { activity ->
            isInstalled = ApkInstaller.installPackage(activity, filePath, isHonorService) { reportFrom ->
                FallbackReporter.report(reportFrom)
            }
        }

        SDKLog.d(TAG," sdk downloadSuccess end installPackageNormal: $isInstalled")
    }

    fun handleDownloadState(startDownloadBean: StartDownloadBean) {
        // Any other state string is ignored.
        if (startDownloadBean.downLoadState == "download_start") {
            startDownload(startDownloadBean)
        } else if (startDownloadBean.downLoadState == "download_cancel") {
            currentTask?.f()
        }
    }

    private class UpdateDownloadListener : DownloadListener() {
        override fun taskStart(task: s_c_gc52) {
            FallbackApiManager
                .updateDownloadResult(AppContextProvider.sAppContext,
                    DownLoadResultBean("taskStart"))

            currentTask = task
        }

        override fun progress(task: s_c_gc52, progress: Int) {
            // Reassigned on each progress event, so the task stays tracked even if taskStart was
            // missed.
            currentTask = task
            FallbackApiManager
                .updateDownloadResult(AppContextProvider.sAppContext,
                    DownLoadResultBean("progress", progress))

        }

        override fun success(filePath: String) {
            // Reports progress as 100 together with the file path; nothing here installs the file.
            currentTask = null
            FallbackApiManager
                .updateDownloadResult(AppContextProvider.sAppContext,
                    DownLoadResultBean("success", 100, filePath))
        }

        override fun error() {
            currentTask = null
            FallbackApiManager
                .updateDownloadResult(AppContextProvider.sAppContext,
                    DownLoadResultBean("error"))
        }

        override fun cancel() {
            currentTask = null
            FallbackApiManager
                .updateDownloadResult(AppContextProvider.sAppContext,
                    DownLoadResultBean("cancel"))
        }
    }
}
