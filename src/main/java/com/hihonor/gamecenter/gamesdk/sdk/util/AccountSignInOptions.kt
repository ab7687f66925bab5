/*
 * Builds SignInOptions for Honor ID sign-in. Every variant requests the openId, uses the given
 * appId as client ID, and carries the fixed client type and login channel from the companion. The
 * profile flag chooses between an openId-only request and an openId-plus-profile request.
 * buildPhoneNumberOptions always adds the profile and a phone-number scope read from string
 * resources.
 */
package com.hihonor.gamecenter.gamesdk.sdk.util

import com.hihonor.cloudservice.support.account.request.SignInOptionBuilder
import com.hihonor.cloudservice.support.account.request.SignInOptions
import com.hihonor.cloudservice.support.api.entity.auth.Scope
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.aar.R
import com.hihonor.gamecenter.gamesdk.sdk.resource.ResourceUtil

class AccountSignInOptions(private val appId: String, private val profileRequired: Boolean) {
    // 构造登录参数：profileRequired 为 true 时同时申请用户信息，否则只申请 openId
    fun getSignInOptions(): SignInOptions {
        // For example, AccountSignInOptions(id, false) asks for the openId alone, while true also
        // asks for the profile.
        return if (profileRequired) createProfileOptions(appId) else createBasicOptions(appId)
    }

    // 申请获取手机号的参数
    fun buildPhoneNumberOptions(): SignInOptions {
        // The phone scope text is looked up by resource name through ResourceUtil, with the
        // packaged R.string id also passed. That text becomes the Scope value sent with the
        // request.
        return SignInOptionBuilder()
            .setOpenId()
            .setProfile()
            .setScope(
                Scope(
                    AppContextProvider.sAppContext.resources.getString(
                        ResourceUtil.getStringId(
                            AppContextProvider.sAppContext,
                            "game_sdk_honor_account_auth_phone_number",
                            R.string.game_sdk_honor_account_auth_phone_number
                        )
                    )
                )
            )
            .setClientId(appId)
            .setReqClientType(reqClientType)
            .setLoginChannel(loginChannel)
            .createParams()
    }

    // 创建basic登录参数
    private fun createBasicOptions(clientId: String): SignInOptions {
        return SignInOptionBuilder()
            .setOpenId()
            .setClientId(clientId)
            .setReqClientType(reqClientType)
            .setLoginChannel(loginChannel)
            .createParams()
    }

    // 创建申请用户信息的登录的参数
    private fun createProfileOptions(clientId: String): SignInOptions {
        return SignInOptionBuilder()
            .setOpenId()
            .setProfile()
            .setClientId(clientId)
            .setReqClientType(reqClientType)
            .setLoginChannel(loginChannel)
            .createParams()
    }

    /**
     * These two values are shared by all three builders, so changing one alters every sign-in
     * request this class creates.
     */
    companion object {
        // 荣耀客户端类型
        private const val reqClientType = "80"
        // 游戏登录渠道
        private const val loginChannel = "80000000"
    }
}
