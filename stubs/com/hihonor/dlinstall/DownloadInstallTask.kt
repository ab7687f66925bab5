// Stand-in for the Honor app market's download-install SDK (com.hihonor.dlinstall), written from its callers.
package com.hihonor.dlinstall

import android.content.Context

/**
 * One app market download-install request for [pkgName], made by [DownloadInstallTaskBuilder].
 */
class DownloadInstallTask internal constructor(
    val context: Context,
    val pkgName: String,
    val needInstall: Boolean
)
