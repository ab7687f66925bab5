/*
 * Builds one engine task per DownloadInfo, naming its file inside the shared download directory.
 * It turns the engine's callbacks into DownloadListener events posted to the UI thread. One lazily
 * built instance serves every caller.
 */
package com.hihonor.gamecenter.gamesdk.sdk.download

import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamesdk.okdownload.s_c_gc52
import java.io.File

/**
 * Runs downloads on the download engine and reports each one to its [DownloadListener] on the main
 * thread.
 */
class DownloadManager private constructor() {

    /**
     * Returns the enqueued task so the caller can keep hold of it, or null when nothing was
     * started.
     */
    fun runDownloadTask(listener: DownloadListener, downloadInfo: DownloadInfo): s_c_gc52? {
        // An empty URL never reaches the engine, but the listener still hears error, posted like
        // every other event.
        if (downloadInfo.url.isEmpty()) {
            SDKLog.e(TAG, "runDownloadTask empty url")
            MultipleExecutor.runOnUiThread { listener.error() }
            return null
        }
        val dir = OkDownloadHelper.getDownloadDir(AppContextProvider.sAppContext)
        // Without a package name, the file is named after the URL's hash code, so the same URL
        // always maps to the same file.
        val name = downloadInfo.packageName.ifEmpty { downloadInfo.url.hashCode().toString() }
        // Two downloads with one package name share this path.
        val task = s_c_gc52(downloadInfo.url, File(dir, "$name.apk"))
        SDKLog.i(TAG, "runDownloadTask ${downloadInfo.packageName}")
        task.enqueue(object : s_c_gc52.Listener {
            override fun taskStart(task: s_c_gc52) {
                MultipleExecutor.runOnUiThread { listener.taskStart(task) }
            }

            override fun progress(task: s_c_gc52, percent: Int) {
                MultipleExecutor.runOnUiThread { listener.progress(task, percent) }
            }

            override fun completed(task: s_c_gc52, file: File) {
                SDKLog.i(TAG, "download success: ${file.absolutePath}")
                MultipleExecutor.runOnUiThread { listener.success(file.absolutePath) }
            }

            // Only the message is logged; the listener's error gets no cause.
            override fun error(task: s_c_gc52, e: Exception) {
                SDKLog.e(TAG, "download error: ${e.message}")
                MultipleExecutor.runOnUiThread { listener.error() }
            }

            override fun canceled(task: s_c_gc52) {
                SDKLog.i(TAG, "download canceled")
                MultipleExecutor.runOnUiThread { listener.cancel() }
            }
        })
        return task
    }

    companion object {
        private const val TAG = "DownloadManager"

        private val sInstance by lazy { DownloadManager() }

        @JvmStatic
        fun getInstance(): DownloadManager = sInstance
    }
}
