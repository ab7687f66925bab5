// Stand-in for the Honor app market's download-install SDK (com.hihonor.dlinstall), written from its callers.
package com.hihonor.dlinstall

import android.content.Context

class DownloadInstallTaskBuilder private constructor(
    private val context: Context,
    private val pkgName: String
) {
    private var needInstall = false

    fun setNeedInstall(needInstall: Boolean): DownloadInstallTaskBuilder {
        this.needInstall = needInstall
        return this
    }

    fun build(): DownloadInstallTask = DownloadInstallTask(context, pkgName, needInstall)

    companion object {
        @JvmStatic
        fun create(context: Context, pkgName: String): DownloadInstallTaskBuilder =
            DownloadInstallTaskBuilder(context, pkgName)
    }
}
