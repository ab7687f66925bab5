/*
 * Shares one cached thread pool for background work and one Handler on the main looper for
 * UI-thread work. Both are created when the object is first accessed. The post methods return the
 * Handler's result, and the executor can be shut down but is never recreated.
 */
package com.hihonor.gamecenter.gamesdk.sdk.download

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

object MultipleExecutor {
    private const val TAG = "MultipleExecutor"
    private var mExecutorService: ExecutorService? = null

    init {
        // A cached pool creates threads on demand and reuses idle ones, so submitted tasks are not
        // queued behind a fixed thread count.
        mExecutorService = Executors.newCachedThreadPool()
    }

    private var mMainHandler: Handler? = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnUiThread(r: Runnable) {
        // On the main thread the runnable runs at once and synchronously. Otherwise it is posted
        // and runs later.
        if (Thread.currentThread() === Looper.getMainLooper().thread) {
            r.run()
        } else {
            if (mMainHandler != null) {
                mMainHandler!!.post(r)
            }
        }
    }

    fun executeTask(runnable: Runnable) {
        if (mExecutorService != null) {
            mExecutorService!!.execute(runnable)
        }
    }

    fun removeUiCallbacks(r: Runnable) {
        if (mMainHandler != null) {
            mMainHandler!!.removeCallbacks(r)
        }
    }

    /**
     * The time is given in SystemClock.uptimeMillis terms. The result is false if the Handler
     * refuses the post, for instance when the looper is quitting.
     */
    fun runOnUiPostAtTime(r: Runnable, uptimeMillis: Long): Boolean {
        if (mMainHandler != null) {
            val result = mMainHandler!!.postAtTime(r, uptimeMillis)
            if (result) {
                return true
            }
        }
        return false
    }

    fun runOnUiPostDelayed(r: Runnable, delayMillis: Long): Boolean {
        if (mMainHandler != null) {
            val result = mMainHandler!!.postDelayed(r, delayMillis)
            if (result) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the executor's Future, and get() blocks until the callable finishes or throws.
     */
    fun <T> submitTask(callable: Callable<T>): Future<T> {
        return (if (mExecutorService != null) {
            mExecutorService!!.submit(callable)
        } else null) as Future<T>
    }

    /**
     * After shutdown, already submitted tasks still finish, but executeTask and submitTask are
     * rejected by the executor.
     */
    fun shutdown() {
        if (mExecutorService != null) {
            mExecutorService!!.shutdown()
        }
    }
}
