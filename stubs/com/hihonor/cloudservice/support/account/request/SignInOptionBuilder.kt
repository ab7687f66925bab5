// Stand-in for the Honor account SDK's options builder
// (com.hihonor.cloudservice.support.account.request.SignInOptionBuilder), which is not here. Written from
// its caller AccountSignInOptions.
package com.hihonor.cloudservice.support.account.request

import com.hihonor.cloudservice.support.api.entity.auth.Scope

/** Only the client id is kept: the sign-in service here reads no other option. */
class SignInOptionBuilder {
    private var clientId: String? = null

    fun setOpenId(): SignInOptionBuilder = this

    fun setProfile(): SignInOptionBuilder = this

    fun setScope(@Suppress("UNUSED_PARAMETER") scope: Scope): SignInOptionBuilder = this

    fun setClientId(clientId: String?): SignInOptionBuilder = apply { this.clientId = clientId }

    fun setReqClientType(@Suppress("UNUSED_PARAMETER") type: String?): SignInOptionBuilder = this

    fun setLoginChannel(@Suppress("UNUSED_PARAMETER") channel: String?): SignInOptionBuilder = this

    fun createParams(): SignInOptions = SignInOptions(clientId)
}
