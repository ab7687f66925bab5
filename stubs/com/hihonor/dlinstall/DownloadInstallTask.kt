// Stand-in for the Honor app market's download-install SDK (com.hihonor.dlinstall), written from its callers.
package com.hihonor.dlinstall

/**
 * One app market download-install request for [pkgName], made by [DownloadInstallTaskBuilder].
 */
class DownloadInstallTask internal constructor(val pkgName: String, val needInstall: Boolean)
