/*
 * Reuses the parent's sign-in and delivery unchanged; only the page class passed to launch
 * differs, and the listener is still found by request id.
 */
package com.hihonor.gamecenter.gamesdk.sdk.activity

import android.app.Activity
import com.hihonor.gamecenter.gamesdk.sdk.interfaces.AuthorizeListener

/**
 * Authorize-and-sign-in page opened by AccountLoginUtils.authorize: the same authorization as
 * AuthorizeActivity, asked for directly rather than after a failed silent sign-in.
 */
class AuthorizeLoginActivity : AuthorizeActivity() {
    companion object {
        fun start(
            activity: Activity,
            appId: String,
            phoneNumberRequired: Boolean,
            listener: AuthorizeListener?,
            requestId: String
        ) {
            // Uses the same intent extras as AuthorizeActivity.start.
            launch(activity, AuthorizeLoginActivity::class.java, appId, phoneNumberRequired, listener, requestId)
        }
    }
}
