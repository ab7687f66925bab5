/*
 * Runs one external download per Task by binding the game center's download service. download
 * builds a JSON with the package, action, autoInstall flag and calling package, then encrypts it
 * into an ExDownloadRequest and binds. The connection sends that request along with the task's
 * RemoteTransferCallBack. That callback forwards each report to the caller's DownloadCallBack and
 * unbinds once the state is final or a failure arrives. setCallback may follow download, because
 * every report arrives later through a callback or a posted message.
 */
package com.hihonor.gamecenter.exdownload

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.hihonor.gamecenter.aidl.exdownload.remote.IExDownloadService
import com.hihonor.gamecenter.exdownload.listener.DownloadCallBack
import com.hihonor.gamecenter.exdownload.listener.RemoteTransferCallBack
import com.hihonor.gamecenter.exdownload.utils.AesGcmEncryptor
import com.hihonor.gamecenter.exdownload.utils.DownloadAction
import com.hihonor.gamecenter.exdownload.utils.ExDownloadLogger
import com.hihonor.gamecenter.exdownload.utils.ExDownloadState
import com.hihonor.gamecenter.externalservice.downloader.ExDownloadInfoTransfer
import com.hihonor.gamecenter.externalservice.downloader.ExDownloadRequest
import org.json.JSONObject

/**
 * Downloads (and installs) apps through the game center app's external download service: each task
 * binds the service, sends one request whose details are encrypted with [AesGcmEncryptor], and
 * passes the published progress on to its [DownloadCallBack] until the download is done.
 */
class ExDownloader private constructor() {

    fun newTask(app: Application): Task = Task(app)

    class Task internal constructor(private val app: Application) {
        private val remoteCallBack = RemoteTransferCallBack()
        private var callBack: DownloadCallBack? = null
        private var request: ExDownloadRequest? = null
        private var bound = false

        private val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // download stores the request before binding. A null binder ends as ERROR_CONNECT
                // and a throwing transaction as ERROR_REQUEST; both go through remoteCallBack, so
                // release runs.
                val req = request ?: return
                val remote = IExDownloadService.Stub.asInterface(service)
                if (remote == null) {
                    remoteCallBack.onFail(req.pkgName, ERROR_CONNECT)
                    return
                }
                try {
                    remote.download(req, remoteCallBack)
                } catch (e: Exception) {
                    ExDownloadLogger.error(TAG, "download request failed: ${e.message}")
                    remoteCallBack.onFail(req.pkgName, ERROR_REQUEST)
                }
            }

            // Only logged: bound stays true, so a later final state or failure still unbinds.
            override fun onServiceDisconnected(name: ComponentName?) {
                ExDownloadLogger.debug(TAG, "service disconnected")
            }
        }

        init {
            // Set once per task. The caller's callback is read at each report, so one set after
            // download still receives everything.
            remoteCallBack.callBack = object : DownloadCallBack {
                override fun onPublish(downloadInfoBean: ExDownloadInfoTransfer) {
                    callBack?.onPublish(downloadInfoBean)
                    // State 1 keeps the binding; 2 or 3 is final and unbinds after the caller has
                    // seen it.
                    if (ExDownloadState.isFinal(downloadInfoBean.state)) release()
                }

                override fun onFail(pkgName: String?, errorCode: Int) {
                    callBack?.onFail(pkgName, errorCode)
                    release()
                }
            }
        }

        fun download(pkgName: String, action: DownloadAction, autoInstall: Boolean): Task {
            val json = JSONObject()
                .put("pkgName", pkgName)
                .put("action", action.name)
                .put("autoInstall", autoInstall)
                .put("callerPkg", app.packageName)
                .toString()
            val encrypted = AesGcmEncryptor.encrypt(json, app)
            // An empty encryption result counts as a failed request, and nothing is bound.
            if (encrypted.isEmpty()) {
                failLater(pkgName, ERROR_REQUEST)
                return this
            }
            request = ExDownloadRequest(
                pkgName = pkgName,
                externalId = app.packageName,
                externalJson = encrypted,
                downloadType = action.name
            )
            val intent = Intent(ACTION_EX_DOWNLOAD).setPackage(GAME_CENTER_PKG)
            // A SecurityException from binding is treated as bindService returning false.
            bound = try {
                app.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            } catch (e: SecurityException) {
                ExDownloadLogger.error(TAG, "bind failed: ${e.message}")
                false
            }
            if (!bound) failLater(pkgName, ERROR_CONNECT)
            return this
        }

        fun setCallback(callBack: DownloadCallBack): Task {
            this.callBack = callBack
            return this
        }

        /** Reported after the caller had the chance to set its callback. */
        private fun failLater(pkgName: String, errorCode: Int) {
            // Posting to the main looper delays the report until download has returned. In
            // newTask(app).download(...).setCallback(cb), cb is set before onFail runs.
            Handler(Looper.getMainLooper()).post { remoteCallBack.onFail(pkgName, errorCode) }
        }

        private fun release() {
            // The flag makes release unbind at most once per successful bind; any exception from
            // unbindService is dropped.
            if (bound) {
                bound = false
                runCatching { app.unbindService(connection) }
            }
        }
    }

    companion object {
        private const val TAG = "ExDownloader"

        const val GAME_CENTER_PKG = "com.hihonor.gamecenter"
        const val ACTION_EX_DOWNLOAD = "com.hihonor.gamecenter.action.EXTERNAL_DOWNLOAD"

        /** The service could not be bound or gave no binder. */
        const val ERROR_CONNECT = -1

        /** The request could not be built or sent. */
        const val ERROR_REQUEST = -2

        /**
         * One shared factory: the tasks carry all the state, and the instance holds none.
         */
        @JvmStatic
        val defaultInstance: ExDownloader by lazy { ExDownloader() }
    }
}
