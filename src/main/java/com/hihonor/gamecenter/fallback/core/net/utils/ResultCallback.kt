/*
 * Implemented inline by each caller of NetRepository. Exactly one of the two methods runs per
 * request.
 */
package com.hihonor.gamecenter.fallback.core.net.utils

/**
 * Answer of one platform server request: the parsed body, or the code and message of a failure.
 */
interface ResultCallback<T> {
    fun onSuccess(t: T)

    fun onFailure(code: Int, message: String)
}
