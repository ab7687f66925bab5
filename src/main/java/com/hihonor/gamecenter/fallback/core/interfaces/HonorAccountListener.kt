/*
 * Declares the sign-in outcome: the account's openId with a code and type, or an error code.
 */
package com.hihonor.gamecenter.fallback.core.interfaces

/**
 * Result of the account sign-in the SDK side runs for client_login_honor_account.
 */
interface HonorAccountListener {
    fun onSuccess(openId: String, authorizationCode: String, loginType: String)

    fun onFailure(errorCode: Int, message: String)
}
