// Stand-in for the Honor account SDK's task, which is not here. Written from its caller
// AccountLoginUtils.silentSignIn (addOnSuccessListener { }.addOnFailureListener { }).
// The outcome is known when the task is made; each listener is called later on the main thread,
// never from inside the add call.
package com.hihonor.cloudservice.tasks

import android.os.Handler
import android.os.Looper

class Task<T> private constructor(private val result: T?, private val exception: Exception?) {

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (exception == null) {
            @Suppress("UNCHECKED_CAST")
            main.post { listener.onSuccess(result as T) }
        }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (exception != null) {
            main.post { listener.onFailure(exception) }
        }
        return this
    }

    companion object {
        private val main by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        fun <T> forResult(result: T): Task<T> = Task(result, null)

        @JvmStatic
        fun <T> forException(e: Exception): Task<T> = Task(null, e)
    }
}
