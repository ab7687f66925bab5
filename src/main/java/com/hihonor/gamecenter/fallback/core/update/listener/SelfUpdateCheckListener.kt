/*
 * Callback for the self-update check; onResult(false) means the check ran and found nothing newer,
 * which is not an error.
 */
package com.hihonor.gamecenter.fallback.core.update.listener

/**
 * Outcome of the game self-update check: whether a new version was found, a failure, or the
 * update was cancelled.
 */
interface SelfUpdateCheckListener {
    fun onResult(hasVersion: Boolean)

    fun onError(errorCode: Int, errorMsg: String)

    fun onCancel()
}
