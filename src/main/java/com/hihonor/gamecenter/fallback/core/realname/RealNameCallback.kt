/*
 * verify calls onFinish once the account is real-named, and onError on a request failure or when
 * the notification is closed.
 */
package com.hihonor.gamecenter.fallback.core.realname

interface RealNameCallback {
    fun onFinish()

    fun onError(code: Int, message: String)
}
