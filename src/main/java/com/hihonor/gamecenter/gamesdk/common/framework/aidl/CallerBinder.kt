/*
 * call neither uses transact nor writes a Parcel: it wraps the callback in OnceCallback and hands
 * onCall to a shared daemon pool, so the caller returns at once. OnceCallback guards every call,
 * and an ApiRequest keeps its own guard as well, so an answer after the first is stopped at both
 * levels.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.aidl

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcelable
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The binder both sides call: the SDK calls the core's binder with `server_*` actions, the core
 * calls the SDK's binder (handed over in the `server_connect` body under "msg_body_data") with
 * `client_*` actions.
 *
 * A subclass overrides [onCall] only. [call] runs it on a binder thread (never the caller's
 * thread), like a one-way transaction; [onCall] reads `message.action`, `message.header` and the
 * body `message.bundle` ("msg_body_data"; set `bundle.classLoader` before getParcelable) and must
 * answer exactly once through the [Callback], from any thread, at any later time:
 * - success: `callback.onSuccess(bean)` with the Parcelable result bean the sender's
 *   ApiRequest<Result> expects;
 * - failure: `callback.onFailure(ApiException(code, message))`;
 * - cancel: `callback.onCanceled()`;
 * - or `callback.onResponse(Response(request, result, data))`: cancel when response.isCanceled,
 *   success (with data) when result.errorCode is 0, failure with result otherwise.
 * An exception thrown out of [onCall] answers as a failure SERVICE_ERROR_INTERNAL_ERROR. Answers
 * after the first are ignored. Get the other side's binder from an IBinder with [asInterface].
 */
abstract class CallerBinder : Binder(), IInterface {

    interface Callback {
        fun onSuccess(data: Parcelable?)

        fun onFailure(exception: ApiException)

        fun onCanceled()

        /**
         * Order matters: cancel is tested first, so a canceled response never reaches onSuccess.
         * OnceCallback does not override this method, so a response passed to it still goes
         * through its guarded methods.
         */
        fun onResponse(response: Response) {
            when {
                response.isCanceled -> onCanceled()
                response.isSuccess -> onSuccess(response.data)
                else -> onFailure(response.result)
            }
        }
    }

    init {
        // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
        // object itself; asInterface relies on this.
        attachInterface(this, DESCRIPTOR)
    }

    override fun asBinder(): IBinder = this

    abstract fun onCall(message: SdkMessage, callback: Callback)

    /**
     * Sends [message] to this binder; the answer comes back once through [callback].
     */
    fun call(message: SdkMessage, callback: Callback) {
        // A new guard is made for each call, so one callback object used for several calls still
        // gets one answer per call.
        val once = OnceCallback(callback)
        executor.execute {
            try {
                onCall(message, once)
            } catch (e: Throwable) {
                once.onFailure(
                    ApiException.generateApiException(
                        ApiException.SERVICE_ERROR_INTERNAL_ERROR, e.toString()
                    )
                )
            }
        }
    }

    private class OnceCallback(private val callback: Callback) : Callback {
        /**
         * A plain field, read and written only inside the synchronized block in first().
         */
        private var answered = false

        private fun first(): Boolean = synchronized(this) {
            if (answered) false else {
                answered = true
                true
            }
        }

        override fun onSuccess(data: Parcelable?) {
            if (first()) callback.onSuccess(data)
        }

        override fun onFailure(exception: ApiException) {
            if (first()) callback.onFailure(exception)
        }

        override fun onCanceled() {
            if (first()) callback.onCanceled()
        }
    }

    companion object {
        const val DESCRIPTOR = "com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder"

        /**
         * Daemon threads do not keep the process alive; the cached pool starts a thread for a
         * pending call when none is idle.
         */
        private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "caller-binder").apply { isDaemon = true }
        }

        @JvmStatic
        fun asInterface(binder: IBinder?): CallerBinder? {
            if (binder == null) return null
            // Tries the attached local interface first, then a direct cast; a remote proxy is
            // neither, so it gives null.
            return binder.queryLocalInterface(DESCRIPTOR) as? CallerBinder ?: binder as? CallerBinder
        }
    }
}
