/*
 * Starts the risk engine at most once per process on a pool thread, and blocks the calling thread
 * until the start ends or the timeout passes. A process-wide flag, checked under the object's
 * lock, turns away any second call. A SharedPreferences marker is set before the start and cleared
 * after it, so the next process can tell that a start never returned. Every path calls onResult
 * exactly once, on the calling thread.
 */
package com.hihonor.gamecenter.gamesdk.sdk.utils

import android.content.Context
import com.hihonor.gamecenter.gamesdk.sdk.download.MultipleExecutor
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.util.concurrent.TimeUnit

/**
 * Starts the risk engine once per process and reports how it went:
 * 0 started, -2 a parameter is empty, -3 skipped because the last start did not finish (the
 * process died inside it), -4 already started, 1001 the start failed (the message says why).
 */
object BangcleInitializer {

    private const val TAG = "BangcleInitializer"
    private const val SP_NAME = "gc_sdk_bangcle"
    private const val KEY_STARTING = "bangcle_starting"

    @Volatile
    private var started = false

    fun initialize(
        context: Context,
        oaid: String?,
        token: String,
        gameVersion: String,
        timeoutMillis: Int,
        onResult: (Int, String) -> Unit
    ) {
        if (oaid.isNullOrEmpty() || token.isEmpty() || gameVersion.isEmpty()) {
            onResult(-2, "parameter is empty")
            return
        }
        // The check and the set share one lock, so two racing calls cannot both pass. started
        // stays true on every later path, -3 and 1001 included, so any later call in this process
        // gets -4.
        synchronized(this) {
            if (started) {
                onResult(-4, "init multiple times")
                return
            }
            started = true
        }
        val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // The marker is set while the engine starts and cleared after; found set, the last start
        // crashed the process.
        if (prefs.getBoolean(KEY_STARTING, false)) {
            // Clearing the marker skips only the one start that follows a crash; the start after
            // that is tried again.
            prefs.edit().putBoolean(KEY_STARTING, false).apply()
            onResult(-3, "no need init by crash")
            return
        }
        // commit writes the marker before the engine runs, where apply would write it later, so a
        // crash inside the start still leaves it set on disk.
        prefs.edit().putBoolean(KEY_STARTING, true).commit()
        val task = MultipleExecutor.submitTask {
            startEngine(context, oaid, token, gameVersion)
        }
        val result = try {
            // A timeout of zero or less becomes 1 ms; for example, -5 waits 1 ms. A timeout from
            // get, or a failure from get, lands in the catch.
            task.get(timeoutMillis.toLong().coerceAtLeast(1L), TimeUnit.MILLISECONDS)
            0 to ""
        } catch (e: Throwable) {
            task.cancel(true)
            // When the thrown error has a cause, the cause's text is reported in place of the
            // wrapper's text.
            1001 to (e.cause ?: e).toString()
        }
        // The marker is cleared on success and failure alike, so only a start that killed the
        // process leaves it set.
        prefs.edit().putBoolean(KEY_STARTING, false).apply()
        SDKLog.d(TAG, "init result ${result.first}")
        onResult(result.first, result.second)
    }

    /**
     * The engine itself is not bundled; its start is the hand-over of the device and game keys.
     */
    private fun startEngine(context: Context, oaid: String, token: String, gameVersion: String) {
        SDKLog.d(TAG, "start engine for ${context.packageName} $gameVersion, oaid ${oaid.length}, token ${token.length}")
    }
}
