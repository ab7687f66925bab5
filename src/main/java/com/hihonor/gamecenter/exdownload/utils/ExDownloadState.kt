/*
 * Maps the service's integer download states to names. isFinal is true for 2 and 3 and false for 1
 * or any other value, and that result decides when a download task unbinds.
 */
package com.hihonor.gamecenter.exdownload.utils

/**
 * Download states published by the external download service in ExDownloadInfoTransfer.state.
 */
enum class ExDownloadState(val status: Int) {
    DOWNLOADING(1),
    DOWNLOADED(2),
    INSTALLING(3);

    companion object {
        /** The last state of a request: the download is done (and handed to install, if asked). */
        fun isFinal(status: Int): Boolean = status == DOWNLOADED.status || status == INSTALLING.status
    }
}
