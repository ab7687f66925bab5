/*
 * Keeps the single directory that downloads are written to, set up by init or on first use.
 */
package com.hihonor.gamecenter.gamesdk.sdk.download

import android.content.Context
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.io.File

/**
 * Sets up the download engine: where downloaded APKs are stored.
 */
object OkDownloadHelper {
    private const val TAG = "OkDownloadHelper"

    @Volatile
    private var downloadDir: File? = null

    fun init(context: Context) {
        // Prefers the app's external files directory and falls back to internal files when that is
        // unavailable.
        val base = context.applicationContext?.getExternalFilesDir(null) ?: context.filesDir
        downloadDir = File(base, "gcjoint_download").apply { mkdirs() }
        SDKLog.i(TAG, "init download dir: $downloadDir")
    }

    /** The download directory; before [init] it is made under the given context's files. */
    fun getDownloadDir(context: Context): File {
        // Volatile lets other threads see a directory once it is set. Before init, the first
        // caller's context sets it up.
        return downloadDir ?: run {
            init(context)
            downloadDir!!
        }
    }
}
