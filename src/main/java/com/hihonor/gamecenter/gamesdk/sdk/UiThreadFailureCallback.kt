/*
 * Passes a failure to the wrapped APICallback by handing the call to
 * MultipleExecutor.runOnUiThread, so onFailure is run through that executor instead of directly on
 * the invoking thread.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.download.MultipleExecutor
import com.hihonor.gamecenter.gcjointsdk.APICallback

/**
 * UI线程回调
 */
internal class UiThreadFailureCallback(private val callback: APICallback) : (ApiException) -> Unit {
    companion object {
        /**
         * Only the error code and message reach the caller.
         */
        private fun dispatchFailure(callback: APICallback, it: ApiException) {
            callback.onFailure(it.errorCode, it.message)
        }
    }

    override fun invoke(it: ApiException) {
        MultipleExecutor.runOnUiThread { dispatchFailure(callback, it) }
    }
}
