/*
 * Wraps an SdkMessage together with its answer callbacks and implements CallerBinder.Callback, so
 * CallerBinder.call or BaseServiceConnection.sendRequest delivers the answer straight into it. An
 * AtomicBoolean admits only the first answer, and later ones return silently. Two top-level
 * factory functions give a named-argument form and a two-type-parameter form; both pass into the
 * primary constructor with no-op defaults for handlers that are left out.
 */
package com.hihonor.gamecenter.gamesdk.common.framework

import android.os.Parcelable
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.SdkMessage
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One message sent to the other side and the callbacks for its answer: the answer's bean
 * (of type Result) on success, the ApiException on failure, or a cancel. Exactly one of them runs,
 * once, on the thread that delivers the answer.
 */
class ApiRequest<Result>(
    override val message: SdkMessage,
    onFailure: (ApiException) -> Unit,
    onCanceled: () -> Unit = {},
    onSuccess: (Result) -> Unit,
) : Request, CallerBinder.Callback {

    // The handlers are kept under other names because onSuccess, onFailure and onCanceled are
    // taken by the Callback overrides.
    private val failureCallback = onFailure

    private val canceledCallback = onCanceled

    private val successCallback = onSuccess

    // Positional form without a cancel handler, so a cancel answer runs nothing.
    constructor(
        message: SdkMessage,
        onSdkFailure: (ApiException) -> Unit,
        onSdkSuccess: (Result) -> Unit
    ) : this(
        message = message,
        onFailure = onSdkFailure,
        onCanceled = {},
        onSuccess = onSdkSuccess
    )

    // Shared by all three answer paths; compareAndSet lets exactly one answer win even when two
    // threads answer at the same time.
    private val answered = AtomicBoolean(false)

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(data: Parcelable?) {
        if (!answered.compareAndSet(false, true)) return
        try {
            successCallback(data as Result)
        } catch (e: ClassCastException) {
            // The answer's bean is not the type this request waits for.
            failureCallback(parseError(data))
        }
    }

    // A failure that arrives after a success or a cancel is dropped, not rethrown.
    override fun onFailure(exception: ApiException) {
        if (answered.compareAndSet(false, true)) failureCallback(exception)
    }

    override fun onCanceled() {
        if (answered.compareAndSet(false, true)) canceledCallback()
    }

    // Reports the mismatch as SERVICE_ERROR_PARSE_MESSAGE_BODY and names the action and the
    // received bean in the message.
    private fun parseError(data: Parcelable?): ApiException = ApiException.generateApiException(
        ApiException.SERVICE_ERROR_PARSE_MESSAGE_BODY, "unexpected answer for ${message.action}: $data"
    )

    // Prints only the action, which keeps the message's bundles out of logs.
    override fun toString(): String = "ApiRequest(${message.action})"
}

/**
 * The named form: `ApiRequest<Result>(message = msg, onError = {...}, onCanceled = {...},
 * onResult = {...})`; onError and onCanceled may be left out.
 */
@Suppress("FunctionName")
@JvmName("apiRequestNamed")
fun <Result> ApiRequest(
    message: SdkMessage,
    onError: ((ApiException) -> Unit)? = null,
    onCanceled: (() -> Unit)? = null,
    onResult: (Result) -> Unit
): ApiRequest<Result> = ApiRequest<Result>(
    message = message,
    onFailure = onError ?: {},
    onCanceled = onCanceled ?: {},
    onSuccess = onResult
)

/**
 * The form that also names the body's type: `ApiRequest<Data, Result>(message, onFailure,
 * onCanceled, onSuccess)`.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
@JvmName("apiRequestTyped")
fun <Data : Parcelable, Result> ApiRequest(
    message: SdkMessage,
    onFailure: (ApiException) -> Unit,
    onCanceled: () -> Unit,
    onSuccess: (Result) -> Unit
): ApiRequest<Result> = ApiRequest<Result>(
    message = message,
    onFailure = onFailure,
    onCanceled = onCanceled,
    onSuccess = onSuccess
)
