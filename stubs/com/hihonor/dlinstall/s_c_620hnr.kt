// Stand-in for the Honor app market's download-install SDK (com.hihonor.dlinstall), written from its
// callers; the obfuscated name is the library's own.
package com.hihonor.dlinstall

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log

object s_c_620hnr {
    private const val TAG = "DlInstall"
    const val APP_MARKET_PKG = "com.hihonor.appmarket"

    /**
     * Opens the app market's detail page of the task's package (with the download started when the
     * task asks for install). Returns false when no app market answers the intent.
     */
    @JvmStatic
    fun a(activity: Activity, task: DownloadInstallTask, requestCode: Int): Boolean {
        val uri = Uri.parse("market://details?id=${task.pkgName}" + if (task.needInstall) "&autoDownload=1" else "")
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(APP_MARKET_PKG)
        return try {
            activity.startActivityForResult(intent, requestCode)
            true
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "app market not found: ${e.message}")
            false
        }
    }
}
