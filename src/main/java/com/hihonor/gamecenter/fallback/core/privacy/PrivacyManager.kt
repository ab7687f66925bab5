/*
 * Turns the server's agreed and updated flags into one of three callbacks, checking them in that
 * order. Only the fully agreed case is remembered, in checked.
 */
package com.hihonor.gamecenter.fallback.core.privacy

import com.hihonor.gamecenter.fallback.core.net.repository.NetRepository
import com.hihonor.gamecenter.fallback.core.net.utils.ResultCallback
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * Asks the platform server whether the privacy statement needs the user's agreement. Once a query
 * found nothing pending, later queries finish at once until reset.
 */
class PrivacyManager(private val session: Session) {

    /**
     * Volatile so that a write from the answer callback is seen by any thread that later calls
     * queryPrivacy.
     */
    @Volatile
    private var checked = false

    fun queryPrivacy(callback: PrivacyCallback) {
        if (checked) {
            callback.onFinish()
            return
        }
        session.netRepository.queryPrivacy(object : ResultCallback<NetRepository.PrivacyResp> {
            override fun onSuccess(t: NetRepository.PrivacyResp) {
                when {
                    // Order matters: a device that never agreed gets onNotAgreed even when updated
                    // is also true. Neither this branch nor the next sets checked, so the next
                    // query asks the server again.
                    !t.agreed -> callback.onNotAgreed()
                    t.updated -> callback.onUserUpdate(t.title, t.desc)
                    else -> {
                        // The device agreed and nothing new waits: the player's consent stands.
                        session.isConsented = true
                        checked = true
                        callback.onFinish()
                    }
                }
            }

            // A failed query does not hold up init.
            override fun onFailure(code: Int, message: String) {
                SDKLog.e(TAG, "query privacy fail $code $message")
                callback.onFinish()
            }
        })
    }

    /**
     * The only effect is that the next query goes to the server again; isConsented keeps its
     * value.
     */
    fun reset() {
        checked = false
    }

    private companion object {
        const val TAG = "PrivacyManager"
    }
}
