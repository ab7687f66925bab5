// Stand-in for the Honor app market's download-install SDK (com.hihonor.dlinstall), written from its callers.
package com.hihonor.dlinstall

import android.content.Context

class DownloadInstallTaskBuilder private constructor(private val pkgName: String) {
    private var needInstall = false

    fun setNeedInstall(needInstall: Boolean): DownloadInstallTaskBuilder {
        this.needInstall = needInstall
        return this
    }

    fun build(): DownloadInstallTask = DownloadInstallTask(pkgName, needInstall)

    companion object {
        @JvmStatic
        fun create(@Suppress("UNUSED_PARAMETER") context: Context, pkgName: String): DownloadInstallTaskBuilder =
            DownloadInstallTaskBuilder(pkgName)
    }
}
