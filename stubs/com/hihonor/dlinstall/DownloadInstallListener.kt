// Stand-in for the Honor app market's download-install SDK (com.hihonor.dlinstall), written from its callers.
package com.hihonor.dlinstall

/**
 * Download and install events of an app market task. [type] tells which side reports (0: the market).
 */
interface DownloadInstallListener {
    fun onDownloadSuccess(type: Int, pkgName: String)
    fun onDownloadWaiting(type: Int, pkgName: String)
    fun onDownloadStart(type: Int, pkgName: String)
    fun onDownloadPause(type: Int, pkgName: String)
    fun onDownloadFail(type: Int, pkgName: String, errorCode: Int, errorMsg: String)
    fun onDownloadProgress(type: Int, pkgName: String, downloaded: Long, total: Long, percent: Float)
    fun onInstallSuccess(type: Int, pkgName: String)
    fun onInstallStart(type: Int, pkgName: String)
    fun onInstallFail(type: Int, pkgName: String, errorCode: Int, errorMsg: String)
    fun onServiceShutdown()
}
