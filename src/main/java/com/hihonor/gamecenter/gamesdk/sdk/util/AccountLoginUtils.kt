/*
 * Wraps Honor ID sign-in for the game SDK. silentSignIn builds sign-in options and asks
 * HonorIdSignInManager for a silent sign-in; on success it hands the openId and authorization code
 * to the caller's AccountInfoListener with source "0". If the silent attempt fails with status 55,
 * it opens the authorize page through ActivityDispatcher and reports that result with source "1".
 * Any other failure is reported as ErrorCode.SIGN_IN_AUTH. authorize and logoutAccount start their
 * own activities through the same dispatcher, each with a request ID built from the current time
 * in milliseconds.
 */
package com.hihonor.gamecenter.gamesdk.sdk.util

import android.app.Activity
import android.text.TextUtils
import com.hihonor.cloudservice.common.ApiException
import com.hihonor.cloudservice.support.account.HonorIdSignInManager
import com.hihonor.cloudservice.support.account.request.SignInOptions
import com.hihonor.cloudservice.support.account.result.SignInAccountInfo
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.sdk.ActivityDispatcher
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.activity.AccountLoginOutActivity
import com.hihonor.gamecenter.gamesdk.sdk.activity.AuthorizeActivity
import com.hihonor.gamecenter.gamesdk.sdk.activity.AuthorizeLoginActivity
import com.hihonor.gamecenter.gamesdk.sdk.interfaces.AccountInfoListener
import com.hihonor.gamecenter.gamesdk.sdk.interfaces.AuthorizeListener
import com.hihonor.gamecenter.gamesdk.sdk.login.LoginConfig
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

class AccountLoginUtils {
    /**
     * Log tag for every message here; the companion callbacks read it through the instance they
     * are passed.
     */
    private val tag = "AccountLoginUtils"

    /** 发起授权  */
    fun authorize(
        appId: String,
        phoneNumberRequired: Boolean,
        onAuthorizeListener: AuthorizeListener
    ) {
        // 以当前时间构造请求ID
        val requestId = System.currentTimeMillis().toString()
        // 通过分发器拉起授权登录页面
        ActivityDispatcher.instance.runWithActivity { activity: Activity ->
            AuthorizeLoginActivity.start(
                activity,
                appId,
                phoneNumberRequired,
                onAuthorizeListener,
                requestId
            )
        }
    }

    /** 静默登录接口 提供登录过的用户信息  */
    fun silentSignIn(appId: String, phoneNumberRequired: Boolean, onAccountInfoListener: AccountInfoListener) {
        // An empty appId (or null, by TextUtils rules) stops the call here: the listener gets one
        // SIGN_IN_AUTH failure, and no sign-in request is made.
        if (TextUtils.isEmpty(appId)) {
            SDKLog.e(tag, "silentSignIn appid cannot empty")
            onAccountInfoListener.onFailure(
                ErrorCode.SIGN_IN_AUTH.code,
                "appid empty"
            )
            return
        }
        SDKLog.e(tag, "silentSignIn start")
        val signInOptions: SignInOptions
        // A phone-number request always asks for the profile too. Otherwise LoginConfig decides
        // whether the profile is requested or only the openId.
        if (phoneNumberRequired) {
            signInOptions = AccountSignInOptions(appId, true).buildPhoneNumberOptions()
        } else {
            signInOptions = AccountSignInOptions(appId, LoginConfig.instance.isProfileRequired()).getSignInOptions()
        }
        // The outcome reaches the caller only through the success and failure listeners added
        // below, never as a return value.
        val authTask =
            HonorIdSignInManager.getService(AppContextProvider.sAppContext, signInOptions).silentSignIn()
        // 查询成功, 返回code
        authTask
            .addOnSuccessListener { signInAccountInfo: SignInAccountInfo ->
                onSignInSuccess(
                    this,
                    onAccountInfoListener,
                    signInAccountInfo
                )
            }
            // 查询失败
            .addOnFailureListener { e: Exception ->
                onSignInFailure(
                    this,
                    appId,
                    phoneNumberRequired,
                    onAccountInfoListener,
                    e
                )
            }
    }


    /**
     * Reached only from onSignInFailure after status 55, so an authorization started here always
     * follows a failed silent sign-in for the same appId and phone flag.
     */
    private fun launchAuthorize(
        appId: String,
        phoneNumberRequired: Boolean,
        authorizeListener: AuthorizeListener?
    ) {
        // 以当前时间构造请求ID
        val requestId = System.currentTimeMillis().toString()
        // 通过分发器拉起授权页面
        ActivityDispatcher.instance.runWithActivity { activity: Activity ->
            AuthorizeActivity.start(
                activity,
                appId,
                phoneNumberRequired,
                authorizeListener,
                requestId
            )
        }
    }


    /** 登出接口  */
    fun logoutAccount(appId: String, onAccountChangeListener: AuthorizeListener?) {
        // 以当前时间构造请求ID
        val requestId = System.currentTimeMillis().toString()
        // 通过分发器拉起登出页面
        ActivityDispatcher.instance.runWithActivity { activity: Activity ->
            AccountLoginOutActivity.start(
                activity,
                appId,
                onAccountChangeListener,
                requestId
            )
        }
    }

    /**
     * Asks the account service on every read; nothing is cached in this class.
     */
    val isLoggedIn: Boolean
        get() =// 查询荣耀账号是否已登录
            HonorIdSignInManager.isLogin(AppContextProvider.sAppContext)

    //在登录或者授权已经完成的基础上，获得对应的返回信息
    private fun notifyAccountInfo(
        openId: String,
        authorizationCode: String,
        onAccountInfoListener: AccountInfoListener,
        source: String
    ) {
        // The source tells the caller how the code was obtained. In the shown callers, "0" means
        // silent sign-in and "1" means the authorize page.
        onAccountInfoListener.onSuccess(openId, authorizationCode, source)
    }

    /**
     * These callbacks take the instance as an argument so they can reach its private tag,
     * notifyAccountInfo and launchAuthorize.
     */
    companion object {
        // 静默登录成功回调
        private fun onSignInSuccess(
            accountLoginUtils: AccountLoginUtils,
            onAccountInfoListener: AccountInfoListener,
            signInAccountInfo: SignInAccountInfo
        ) {
            SDKLog.d(
                accountLoginUtils.tag,
                "singInSuccess "
            )
            // openId and authorizationCode are passed on unchanged, with no empty check.
            val openId: String = signInAccountInfo.openId
            val authorizationCode: String = signInAccountInfo.authorizationCode
            accountLoginUtils.notifyAccountInfo(openId, authorizationCode, onAccountInfoListener, "0")
        }

        // 静默登录失败回调
        private fun onSignInFailure(
            accountLoginUtils: AccountLoginUtils,
            appId: String,
            phoneNumberRequired: Boolean,
            onAccountInfoListener: AccountInfoListener,
            e: Exception
        ) {
            val apiException = e as ApiException
            // status code为55代表未授权, 拉起授权页完成授权
            if (apiException.statusCode == 55) {
                SDKLog.d(
                    accountLoginUtils.tag,
                    "no authorization , go"
                )
                // Wraps the caller's AccountInfoListener in an AuthorizeListener, so the authorize
                // outcome returns to the same caller that started silentSignIn.
                accountLoginUtils.launchAuthorize(appId, phoneNumberRequired,object : AuthorizeListener {
                    override fun onSuccess(openId: String, authorizationCode: String) {
                        SDKLog.d(
                            accountLoginUtils.tag,
                            "authorization onSuccess"
                        )
                        accountLoginUtils.notifyAccountInfo(openId, authorizationCode, onAccountInfoListener, "1")
                    }

                    override fun onFailure(code: Int, message: String?) {
                        // The account error code is kept only inside the message text; the caller
                        // always receives SIGN_IN_AUTH as the code.
                        val failureMessage =
                            "Authorization failed. account error code:$code,message:$message"
                        SDKLog.e(
                            accountLoginUtils.tag,
                            failureMessage
                        )
                        onAccountInfoListener.onFailure(
                            ErrorCode.SIGN_IN_AUTH.code, failureMessage
                        )
                    }
                })
            } else {
                // Any status other than 55 ends the flow with no retry and no authorize page. For
                // example, a status of 8 yields a message containing "account error code:8".
                val failureMessage =
                    "SilentSignIn failed. account error code:" + apiException.statusCode + ",message:" + apiException.message
                SDKLog.e(accountLoginUtils.tag, failureMessage)
                onAccountInfoListener.onFailure(ErrorCode.SIGN_IN_AUTH.code, failureMessage)
            }
        }
    }
}
