/*
 * Every event has an empty default body. success gets the saved file's absolute path, and error
 * and cancel carry no cause.
 */
package com.hihonor.gamecenter.gamesdk.sdk.download

import com.hihonor.gamesdk.okdownload.s_c_gc52

/**
 * Events of one download run by [DownloadManager], delivered on the main thread. Listeners override
 * only the events they need.
 */
abstract class DownloadListener {
    open fun taskStart(task: s_c_gc52) {}

    /** [progress] is in percent. */
    open fun progress(task: s_c_gc52, progress: Int) {}

    open fun success(filePath: String) {}

    open fun error() {}

    open fun cancel() {}
}
