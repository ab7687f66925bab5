// Stand-in for the tanwan host's connect SDK (com.tanwan.game.sdk.connect.TwConnectSDK), which is not
// here. Written from its caller Tsdk.loginVerify: the real-name authentication bean the channel fills.
package com.tanwan.game.sdk.connect

class TwConnectSDK private constructor() {

    val authenticationBean = AuthenticationBean()

    companion object {
        private val instance = TwConnectSDK()

        @JvmStatic
        fun getInstance(): TwConnectSDK = instance
    }
}

/** The player's real-name result: age and authentication code as the channel reported them. */
class AuthenticationBean {
    @Volatile
    var age: Int = 0

    @Volatile
    var code: Int = 0
}
