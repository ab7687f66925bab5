// Stand-in for the Honor account SDK's sign-in service (HonorIdSignInService), which is not here.
// Written from its callers AccountLoginUtils.silentSignIn and the SDK's authorize/logout activities.
// The openId is derived from the device account and the client id (one per app, as the account service
// gives); each successful sign-in gets a fresh one-time authorization code.
package com.hihonor.cloudservice.support.account

import com.hihonor.cloudservice.common.ApiException
import com.hihonor.cloudservice.support.account.request.SignInOptions
import com.hihonor.cloudservice.support.account.result.SignInAccountInfo
import com.hihonor.cloudservice.tasks.Task
import java.security.MessageDigest
import java.util.UUID

class HonorIdSignInService internal constructor(private val options: SignInOptions) {

    private val clientId: String get() = options.clientId ?: ""

    /** Signs in without any page: only an app that is authorised and has not signed out. */
    fun silentSignIn(): Task<SignInAccountInfo> {
        val account = HonorIdSignInManager.deviceAccount
        if (account == null || clientId in HonorIdSignInManager.signedOutClients) {
            return Task.forException(notAuthorised(account))
        }
        return Task.forResult(accountInfo(account))
    }

    /**
     * What the account app's authorize page does when the player agrees: authorises this app for the
     * device's HONOR ID. With no HONOR ID on the device there is nothing to authorise.
     */
    fun signIn(): Task<SignInAccountInfo> {
        val account = HonorIdSignInManager.deviceAccount
            ?: return Task.forException(notAuthorised(null))
        HonorIdSignInManager.signedOutClients.remove(clientId)
        return Task.forResult(accountInfo(account))
    }

    /** Signs this app out: silent sign-in fails with 55 until it signs in again. */
    fun signOut(): Task<Void?> {
        HonorIdSignInManager.signedOutClients.add(clientId)
        return Task.forResult(null)
    }

    private fun notAuthorised(account: String?) = ApiException(
        HonorIdSignInManager.NOT_AUTHORISED,
        if (account == null) "no HONOR ID signed in on this device" else "app $clientId is not authorised"
    )

    private fun accountInfo(account: String): SignInAccountInfo {
        val openId = MessageDigest.getInstance("SHA-256")
            .digest("$account:$clientId".toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }.take(32)
        return SignInAccountInfo(openId, UUID.randomUUID().toString().replace("-", ""))
    }
}
