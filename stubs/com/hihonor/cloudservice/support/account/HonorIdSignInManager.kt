// Stand-in for the Honor account SDK's entry (com.hihonor.cloudservice.support.account.HonorIdSignInManager),
// which is not here. Written from its callers AccountLoginUtils (getService(..).silentSignIn(), isLogin)
// and the SDK's authorize/logout activities (signIn, signOut).
//
// There is no account app here. A HONOR ID counts as signed in on this device only after the example
// or a test calls [HonorIdSignInManager.setDeviceAccount]; until then every sign-in fails with status
// 55 (not authorised). An app that signed out is not authorised again until it signs in through its
// authorize page (HonorIdSignInService.signIn).
package com.hihonor.cloudservice.support.account

import android.content.Context
import com.hihonor.cloudservice.support.account.request.SignInOptions
import java.util.concurrent.ConcurrentHashMap

object HonorIdSignInManager {
    /** Status code: the app is not authorised for the device's HONOR ID (or there is none). */
    const val NOT_AUTHORISED = 55

    @Volatile
    internal var deviceAccount: String? = null
        private set

    /** Client ids that signed out and have not signed in again since. */
    internal val signedOutClients: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * For the example and tests: the HONOR ID signed in on this device, by its account id (null = none).
     * Setting it also forgets which apps had signed out.
     */
    @JvmStatic
    fun setDeviceAccount(accountId: String?) {
        deviceAccount = accountId
        signedOutClients.clear()
    }

    @JvmStatic
    fun getService(context: Context, options: SignInOptions): HonorIdSignInService =
        HonorIdSignInService(options)

    @JvmStatic
    fun isLogin(context: Context): Boolean = deviceAccount != null
}
