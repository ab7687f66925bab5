package com.hihonor.gamecenter.exdownload.utils

/**
 * What the external download service is asked to do with a package's download.
 */
enum class DownloadAction {
    /** Start the download, or continue the one already there. */
    CONTINUE
}
