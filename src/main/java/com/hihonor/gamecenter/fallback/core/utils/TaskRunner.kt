/*
 * One main-thread Handler and one cached thread pool, both made when the object is first used and
 * shared for the whole process.
 */
package com.hihonor.gamecenter.fallback.core.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * post runs on the main thread; execute and runInBackground run on a shared background pool.
 */
object TaskRunner {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so background
     * tasks do not wait in a queue behind each other.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    fun post(task: () -> Unit) {
        mainHandler.post(task)
    }

    fun postDelayed(task: () -> Unit, delayMillis: Long) {
        mainHandler.postDelayed(task, delayMillis)
    }

    fun execute(task: () -> Unit) {
        executor.execute(task)
    }

    /**
     * Same pool as execute; the two names behave identically.
     */
    fun runInBackground(task: () -> Unit) {
        executor.execute(task)
    }
}
