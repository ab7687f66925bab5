// Stand-in for the game-center app's external download service (the service ExDownloader binds with
// ExDownloader.ACTION_EX_DOWNLOAD in package ExDownloader.GAME_CENTER_PKG). It reads the request,
// decrypts its details with the shared key and publishes the download's progress to the caller.
package com.hihonor.gamecenter.gameservice

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.hihonor.gamecenter.aidl.exdownload.remote.IExDownloadService
import com.hihonor.gamecenter.aidl.exdownload.remote.callback.IDownloadCallBack
import com.hihonor.gamecenter.exdownload.utils.ExDownloadState
import com.hihonor.gamecenter.externalservice.downloader.ExDownloadInfoTransfer
import com.hihonor.gamecenter.externalservice.downloader.ExDownloadRequest
import com.hihonor.gamecenter.gamesdk.sdk.aar.R
import org.json.JSONObject
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Each request is answered with onConnSuccess, then progress in [PROGRESS_STEP] steps (state
 * DOWNLOADING) on the main looper, ending with INSTALLING when the request asks for auto install,
 * DOWNLOADED otherwise. A request that cannot be decrypted or read answers onFail.
 */
class ExDownloadService : Service() {

    private val handler = Handler(Looper.getMainLooper())

    /** The requests received, newest last (what a test may inspect). */
    val requests = mutableListOf<JSONObject>()

    private val binder = object : IExDownloadService.Stub() {
        override fun download(request: ExDownloadRequest, callBack: IDownloadCallBack) {
            val details = try {
                JSONObject(decrypt(request.externalJson))
            } catch (e: Exception) {
                Log.e(TAG, "bad request ${request.pkgName}: ${e.message}")
                callBack.onFail(request.pkgName, ERROR_BAD_REQUEST)
                return
            }
            val pkgName = details.optString("pkgName")
            if (pkgName.isEmpty() || pkgName != request.pkgName) {
                callBack.onFail(request.pkgName, ERROR_BAD_REQUEST)
                return
            }
            requests.add(details)
            callBack.onConnSuccess(0)
            val autoInstall = details.optBoolean("autoInstall")
            publish(callBack, pkgName, 0, autoInstall)
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    private fun publish(callBack: IDownloadCallBack, pkgName: String, progress: Int, autoInstall: Boolean) {
        handler.post {
            val done = progress >= 100
            val state = when {
                !done -> ExDownloadState.DOWNLOADING
                autoInstall -> ExDownloadState.INSTALLING
                else -> ExDownloadState.DOWNLOADED
            }
            callBack.onPublish(
                ExDownloadInfoTransfer(
                    pkgName = pkgName,
                    progress = progress,
                    state = state.status,
                    totalSize = TOTAL_SIZE,
                    curSize = TOTAL_SIZE * progress / 100
                )
            )
            if (!done) publish(callBack, pkgName, progress + PROGRESS_STEP, autoInstall)
        }
    }

    /** Reverses AesGcmEncryptor: Base64 of (IV length, IV, ciphertext) under the shared key. */
    private fun decrypt(data: String): String {
        val buffer = ByteBuffer.wrap(Base64.decode(data, Base64.DEFAULT))
        val iv = ByteArray(buffer.int)
        buffer.get(iv)
        val encrypted = ByteArray(buffer.remaining())
        buffer.get(encrypted)
        val key = SecretKeySpec(getString(R.string.gamecenter_sdk_exdownload).toByteArray(Charsets.UTF_8), "AES")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
        return String(cipher.doFinal(encrypted), Charsets.UTF_8)
    }

    companion object {
        private const val TAG = "ExDownloadService"
        private const val PROGRESS_STEP = 25
        private const val TOTAL_SIZE = 4L * 1024 * 1024
        const val ERROR_BAD_REQUEST = 1
    }
}
