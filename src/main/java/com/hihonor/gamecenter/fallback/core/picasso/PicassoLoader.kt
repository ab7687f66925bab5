/*
 * Loads a remote image into an ImageView through a small fluent API: load returns a Request,
 * placeholder and error set resource ids, and into starts the work. into shows the placeholder at
 * once, downloads and decodes on a shared two-thread pool, then posts either the bitmap or the
 * error image back to the main looper. The view's tag holds the url of its latest request, which
 * is how a late answer for an earlier url is dropped.
 */
package com.hihonor.gamecenter.fallback.core.picasso

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.hihonor.gamecenter.gamesdk.sdk.aar.R
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 简单的网络图片加载: 先显示占位图, 后台下载解码后设置到 ImageView, 失败时显示错误图
 */
object PicassoLoader {
    private const val TAG = "PicassoLoader"
    private const val TIMEOUT_MS = 10_000

    /**
     * Placeholder drawable shown while loading and on failure.
     */
    val defaultImage: Int = R.drawable.gcjoint_sdk_image_placeholder

    /**
     * At most two images download at once; further requests wait in the pool's queue.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun with(context: Context): PicassoLoader = this

    fun load(context: Context, url: String?): Request = Request(url)

    class Request(private val url: String?) {
        // 0 means no resource: the placeholder and error images are only set when a non-zero id
        // was given.
        private var placeholderId = 0
        private var errorId = 0

        fun placeholder(resId: Int): Request = apply { placeholderId = resId }

        fun error(resId: Int): Request = apply { errorId = resId }

        fun into(imageView: ImageView) {
            // The tag is set first, so an earlier download for this view that finishes later sees
            // a different url and discards its result.
            imageView.tag = url
            if (placeholderId != 0) {
                imageView.setImageResource(placeholderId)
            }
            // A null or empty url shows the error image at once, with no network call.
            if (url.isNullOrEmpty()) {
                showError(imageView)
                return
            }
            executor.execute {
                // Runs on a pool thread. null stands for any failure: a non-200 status, an
                // exception, or data BitmapFactory could not decode.
                val bitmap = download(url)
                mainHandler.post {
                    // A view reused for another url keeps the newer request's image.
                    if (imageView.tag != url) return@post
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap)
                    } else {
                        showError(imageView)
                    }
                }
            }
        }

        private fun showError(imageView: ImageView) {
            if (errorId != 0) {
                imageView.setImageResource(errorId)
            }
        }

        private fun download(url: String): Bitmap? {
            var connection: HttpURLConnection? = null
            return try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    // decodeStream returns null for data it cannot decode, which into treats like
                    // a failed download.
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } else {
                    SDKLog.e(TAG, "load image failed, code:${connection.responseCode}")
                    null
                }
            } catch (e: Exception) {
                SDKLog.e(TAG, "load image failed: ${e.message}")
                null
            } finally {
                connection?.disconnect()
            }
        }
    }
}
