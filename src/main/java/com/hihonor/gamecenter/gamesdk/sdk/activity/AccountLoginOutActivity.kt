/*
 * Signs out first, then runs the parent's authorisation on the same service. The listener
 * registered by the base class therefore hears the account chosen after logout.
 */
package com.hihonor.gamecenter.gamesdk.sdk.activity

import android.app.Activity
import com.hihonor.cloudservice.support.account.HonorIdSignInService
import com.hihonor.gamecenter.gamesdk.sdk.interfaces.AuthorizeListener

/**
 * Logout page opened by AccountLoginUtils.logoutAccount: signs the game out of the HONOR ID service,
 * then authorises again, so the listener hears the account now in use (openId and a new code).
 */
class AccountLoginOutActivity : AuthorizeActivity() {

    /**
     * If sign-out fails, the failure is delivered and no new authorisation starts.
     */
    override fun signIn(service: HonorIdSignInService) {
        service.signOut()
            .addOnSuccessListener { _: Void? -> super.signIn(service) }
            .addOnFailureListener { e: Exception -> deliverFailure(e) }
    }

    companion object {
        fun start(activity: Activity, appId: String, listener: AuthorizeListener?, requestId: String) {
            launch(activity, AccountLoginOutActivity::class.java, appId, false, listener, requestId)
        }
    }
}
