/*
 * Callback pair for a silent Honor account sign-in: success gives the openId, the code and the
 * source, and failure gives a status code with an optional message.
 */
package com.hihonor.gamecenter.gamesdk.sdk.interfaces

/**
 * Hears the result of AccountLoginUtils.silentSignIn. source is "0" for silent sign-in and "1" when
 * the authorize page gave the openId and code.
 */
interface AccountInfoListener {
    fun onSuccess(openId: String, authorizationCode: String, source: String)

    fun onFailure(code: Int, message: String?)
}
