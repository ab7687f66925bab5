/*
 * Receives a download's published progress and its failures, the latter with the package name and
 * an error code such as ExDownloader.ERROR_CONNECT.
 */
package com.hihonor.gamecenter.exdownload.listener

import com.hihonor.gamecenter.externalservice.downloader.ExDownloadInfoTransfer

/**
 * Progress and failures of a download run by the game center's external download service.
 */
interface DownloadCallBack {
    fun onPublish(downloadInfoBean: ExDownloadInfoTransfer)

    fun onFail(pkgName: String?, errorCode: Int)
}
