// Stand-in for the download engine's task (an obfuscated okdownload fork, com.hihonor.gamesdk.okdownload):
// a small working replacement that downloads one URL over HTTP into a file. The obfuscated names
// are the library's own.
package com.hihonor.gamesdk.okdownload

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class s_c_gc52(val url: String, val file: File) {

    /** Events of one task; progress is in percent. */
    interface Listener {
        fun taskStart(task: s_c_gc52)
        fun progress(task: s_c_gc52, percent: Int)
        fun completed(task: s_c_gc52, file: File)
        fun error(task: s_c_gc52, e: Exception)
        fun canceled(task: s_c_gc52)
    }

    @Volatile
    private var canceled = false

    /** Starts the download on the engine's thread pool. */
    fun enqueue(listener: Listener) {
        EXECUTOR.execute { run(listener) }
    }

    /** Cancels the task; a running download stops at its next read and reports canceled. */
    fun f() {
        canceled = true
    }

    private fun run(listener: Listener) {
        var connection: HttpURLConnection? = null
        try {
            listener.taskStart(this)
            if (canceled) {
                listener.canceled(this)
                return
            }
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code for $url")
            val total = connection.contentLengthLong
            file.parentFile?.mkdirs()
            // In this stub each run starts at byte zero on one connection and writes a .tmp file
            // that is renamed when the download completes; okdownload itself can resume a partial
            // download from its breakpoint and split it into blocks.
            val tmp = File(file.path + ".tmp")
            var done = 0L
            var lastPercent = -1
            connection.inputStream.use { input ->
                tmp.outputStream().use { output ->
                    val buf = ByteArray(BUFFER_SIZE)
                    while (true) {
                        if (canceled) break
                        val n = input.read(buf)
                        if (n < 0) break
                        output.write(buf, 0, n)
                        done += n
                        if (total > 0) {
                            val percent = (done * 100 / total).toInt()
                            if (percent != lastPercent) {
                                lastPercent = percent
                                listener.progress(this, percent)
                            }
                        }
                    }
                }
            }
            if (canceled) {
                tmp.delete()
                listener.canceled(this)
                return
            }
            if (total > 0 && done != total) throw IOException("incomplete: $done of $total bytes")
            if (file.exists()) file.delete()
            if (!tmp.renameTo(file)) throw IOException("cannot move download to $file")
            listener.completed(this, file)
        } catch (e: Exception) {
            listener.error(this, e)
        } finally {
            connection?.disconnect()
        }
    }

    companion object {
        private const val TIMEOUT_MS = 15_000
        private const val BUFFER_SIZE = 8 * 1024
        private val EXECUTOR = Executors.newCachedThreadPool { r ->
            Thread(r, "okdownload").apply { isDaemon = true }
        }
    }
}
