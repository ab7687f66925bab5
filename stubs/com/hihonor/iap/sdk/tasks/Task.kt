// Stand-in for the Honor IAP SDK's task (com.hihonor.iap.sdk.tasks.Task), which is not here. Written
// from its caller Tsdk.checkNoConsumeGoods (addOnSuccessListener(..).addOnFailureListener(..)).
// The outcome is known when the task is made, and the only task made here (IapClient.obtainOwnedPurchases)
// succeeds, so failure listeners are never called. A success listener is called later on the main
// thread, never from inside the add call.
package com.hihonor.iap.sdk.tasks

import android.os.Handler
import android.os.Looper

class Task<T> private constructor(private val result: T) {

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        main.post { listener.onSuccess(result) }
        return this
    }

    /**
     * The failure listener is dropped and never stored here, whereas the SDK's task calls it with
     * the exception when the task fails.
     */
    fun addOnFailureListener(@Suppress("UNUSED_PARAMETER") listener: OnFailureListener): Task<T> = this

    companion object {
        private val main by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        fun <T> forResult(result: T): Task<T> = Task(result)
    }
}
