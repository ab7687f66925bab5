/*
 * Receives download events from a remote service through the binder stub and fans them out to
 * listeners. Each failure or progress event goes first to the optional general callBack, then to
 * the listener stored for that event's package name. addCallBack keeps one listener per package,
 * so registering a package again replaces the earlier one.
 */
package com.hihonor.gamecenter.exdownload.listener

import com.hihonor.gamecenter.aidl.exdownload.remote.callback.IDownloadCallBack
import android.text.TextUtils
import com.hihonor.gamecenter.exdownload.utils.ExDownloadLogger
import com.hihonor.gamecenter.externalservice.downloader.ExDownloadInfoTransfer
import java.util.concurrent.ConcurrentHashMap

internal class RemoteTransferCallBack : IDownloadCallBack.Stub() {

    /**
     * A concurrent map lets onPublish iterate the entries while addCallBack inserts, without a
     * ConcurrentModificationException.
     */
    private val pkgCallBacks: MutableMap<String, DownloadCallBack> = ConcurrentHashMap()

    var callBack: DownloadCallBack? = null

    fun addCallBack(pkgName: String, downloadCallBack: DownloadCallBack) {
        pkgCallBacks[pkgName] = downloadCallBack
    }

    override fun onConnSuccess(code: Int) {
        ExDownloadLogger.debug(TAG, "Remote onConnSuccess")
    }

    override fun onFail(pkgName: String?, errorCode: Int) {
        ExDownloadLogger.error(TAG, "Remote onFail: $errorCode")
        callBack?.onFail(pkgName, errorCode)
        // A null package name reaches only the general callBack.
        pkgName?.let { pkgCallBacks[it]?.onFail(it, errorCode) }
    }

    override fun onPublish(transfer: ExDownloadInfoTransfer?) {
        // Any Throwable from a listener is caught and logged, so it never propagates out of this
        // binder call.
        try {
            ExDownloadLogger.debug(TAG, "onPublish transfer: $transfer")
            if (transfer != null) {
                callBack?.onPublish(transfer)
                pkgCallBacks.entries.forEach {
                    if (TextUtils.equals(transfer.pkgName, it.key)) {
                        it.value.onPublish(transfer)
                    }
                }
            }
        } catch (t: Throwable) {
            ExDownloadLogger.error(TAG, "onPublish onFailure: $t")
        }
    }

    companion object {
        private const val TAG = "RemoteTransferCallBack"
    }
}
