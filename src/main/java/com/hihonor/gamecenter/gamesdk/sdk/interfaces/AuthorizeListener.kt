/*
 * Two-outcome callback that ServiceMessenger uses to turn account page results into answers for
 * the core.
 */
package com.hihonor.gamecenter.gamesdk.sdk.interfaces

/**
 * Hears the result of an authorize or logout page: the account's openId and authorization code, or
 * the account service's status code.
 */
interface AuthorizeListener {
    fun onSuccess(openId: String, authorizationCode: String)

    fun onFailure(code: Int, message: String?)
}
