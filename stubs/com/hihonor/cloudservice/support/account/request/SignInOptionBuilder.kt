// Stand-in for the Honor account SDK's options builder
// (com.hihonor.cloudservice.support.account.request.SignInOptionBuilder), which is not here. Written from
// its caller AccountSignInOptions.
package com.hihonor.cloudservice.support.account.request

import com.hihonor.cloudservice.support.api.entity.auth.Scope

class SignInOptionBuilder {
    private var clientId: String? = null
    private var openId = false
    private var profile = false
    private val scopes = mutableListOf<Scope>()
    private var reqClientType: String? = null
    private var loginChannel: String? = null

    fun setOpenId(): SignInOptionBuilder = apply { openId = true }

    fun setProfile(): SignInOptionBuilder = apply { profile = true }

    fun setScope(scope: Scope): SignInOptionBuilder = apply { scopes.add(scope) }

    fun setClientId(clientId: String?): SignInOptionBuilder = apply { this.clientId = clientId }

    fun setReqClientType(type: String?): SignInOptionBuilder = apply { reqClientType = type }

    fun setLoginChannel(channel: String?): SignInOptionBuilder = apply { loginChannel = channel }

    fun createParams(): SignInOptions =
        SignInOptions(clientId, openId, profile, scopes.toList(), reqClientType, loginChannel)
}
