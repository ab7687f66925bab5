/*
 * Reads the app id, phone-number flag and request id from the launch intent, builds sign-in
 * options and runs the account service's sign-in. The result goes to the listener that launch
 * stored under that request id. The listener map is static and shared by every page of this
 * family, and removing the entry on delivery is what limits each listener to one answer.
 * Subclasses change only signIn; delivery, the destroy-time failure and finishing stay here.
 */
package com.hihonor.gamecenter.gamesdk.sdk.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import com.hihonor.cloudservice.common.ApiException
import com.hihonor.cloudservice.support.account.HonorIdSignInManager
import com.hihonor.cloudservice.support.account.HonorIdSignInService
import com.hihonor.cloudservice.support.account.result.SignInAccountInfo
import com.hihonor.gamecenter.gamesdk.sdk.interfaces.AuthorizeListener
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.login.LoginConfig
import com.hihonor.gamecenter.gamesdk.sdk.util.AccountSignInOptions
import java.util.concurrent.ConcurrentHashMap

/**
 * Authorize page, opened after silent sign-in answered 55: asks the HONOR ID service to authorise the
 * game and hands the openId and authorization code, or the failure, to the listener registered under
 * the request id. The listener hears exactly once; a page closed before the answer reports a failure.
 */
open class AuthorizeActivity : Activity() {
    /**
     * This is the key into listeners. It is null when the intent has none, and then nobody is
     * told.
     */
    private var requestId: String? = null
    /**
     * Set on the first delivery even if no listener was found, so onDestroy does not report again.
     */
    private var delivered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestId = intent?.getStringExtra(KEY_REQUEST_ID)
        val appId = intent?.getStringExtra(KEY_APP_ID) ?: ""
        val phoneNumberRequired = intent?.getBooleanExtra(KEY_PHONE_NUMBER, false) ?: false
        SDKLog.i(TAG, "onCreate ${javaClass.simpleName}, requestId -> $requestId")
        // Phone-number requests use the phone-number options. The others use plain sign-in options
        // built with LoginConfig's profile flag.
        val options = if (phoneNumberRequired) {
            AccountSignInOptions(appId, true).buildPhoneNumberOptions()
        } else {
            AccountSignInOptions(appId, LoginConfig.instance.isProfileRequired()).getSignInOptions()
        }
        signIn(HonorIdSignInManager.getService(this, options))
    }

    protected open fun signIn(service: HonorIdSignInService) {
        service.signIn()
            .addOnSuccessListener { info: SignInAccountInfo -> deliverSuccess(info) }
            .addOnFailureListener { e: Exception -> deliverFailure(e) }
    }

    protected fun deliverSuccess(info: SignInAccountInfo) {
        SDKLog.d(TAG, "authorize success")
        takeListener()?.onSuccess(info.openId, info.authorizationCode)
        finish()
    }

    protected fun deliverFailure(e: Exception) {
        // Errors from the account service keep their status code; any other exception reports
        // CODE_FAILED (-1).
        val code = (e as? ApiException)?.statusCode ?: CODE_FAILED
        SDKLog.e(TAG, "authorize failed: $code ${e.message}")
        takeListener()?.onFailure(code, e.message)
        finish()
    }

    /**
     * Removing the entry means a second delivery finds nothing, even from another page launched
     * with the same request id.
     */
    private fun takeListener(): AuthorizeListener? {
        delivered = true
        return requestId?.let { listeners.remove(it) }
    }

    /**
     * This covers the page closing before the service answered, since a normal answer has already
     * set delivered.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!delivered) {
            takeListener()?.onFailure(CODE_FAILED, "page closed before the account service answered")
        }
    }

    companion object {
        private const val TAG = "AuthorizeActivity"
        private const val KEY_APP_ID = "app_id"
        private const val KEY_PHONE_NUMBER = "phone_number_required"
        private const val KEY_REQUEST_ID = "request_id"

        /** Failure without an account status code. */
        const val CODE_FAILED = -1

        /**
         * The map is static, so a listener outlives the page, and a second launch with the same
         * request id replaces the earlier listener.
         */
        private val listeners = ConcurrentHashMap<String, AuthorizeListener>()

        fun start(
            activity: Activity,
            appId: String,
            phoneNumberRequired: Boolean,
            listener: AuthorizeListener?,
            requestId: String
        ) {
            launch(activity, AuthorizeActivity::class.java, appId, phoneNumberRequired, listener, requestId)
        }

        /** Registers the listener under requestId and opens the page; a failed launch is reported to it. */
        internal fun launch(
            activity: Activity,
            page: Class<out AuthorizeActivity>,
            appId: String,
            phoneNumberRequired: Boolean,
            listener: AuthorizeListener?,
            requestId: String
        ) {
            val intent = Intent(activity, page)
                .putExtra(KEY_APP_ID, appId)
                .putExtra(KEY_PHONE_NUMBER, phoneNumberRequired)
                .putExtra(KEY_REQUEST_ID, requestId)
            // A null listener is not stored, so that page delivers to nobody.
            listener?.let { listeners[requestId] = it }
            // Only ActivityNotFoundException is caught. The registered listener is then removed
            // and hears CODE_FAILED with the exception message.
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                SDKLog.e(TAG, "start ${page.simpleName} failed: ${e.message}")
                listeners.remove(requestId)?.onFailure(CODE_FAILED, e.message)
            }
        }
    }
}
