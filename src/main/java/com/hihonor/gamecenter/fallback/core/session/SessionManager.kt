/*
 * Keeps a process-wide map from SessionKey to Session behind one shared instance. Every method is
 * synchronized on that instance, so calls from different threads do not interleave. Removal
 * rebuilds the key from the session's own fields, so it finds only an entry put under a key with
 * the same name, uid and pid.
 */
package com.hihonor.gamecenter.fallback.core.session

import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.util.HashMap

class SessionManager private constructor() {
    private val sessions: HashMap<com.hihonor.gamecenter.fallback.core.session.SessionKey, com.hihonor.gamecenter.fallback.core.session.Session> =
        HashMap()

    @Synchronized
    fun put(sessionKey: com.hihonor.gamecenter.fallback.core.session.SessionKey, session: com.hihonor.gamecenter.fallback.core.session.Session) {
        SDKLog.i(TAG, "add,$sessionKey")
        // An equal key replaces the session already stored under it.
        sessions[sessionKey] = session
    }

    @Synchronized
    operator fun contains(sessionKey: com.hihonor.gamecenter.fallback.core.session.SessionKey): Boolean {
        return sessions.containsKey(sessionKey)
    }

    @Synchronized
    operator fun get(sessionKey: com.hihonor.gamecenter.fallback.core.session.SessionKey): com.hihonor.gamecenter.fallback.core.session.Session? {
        SDKLog.i(TAG, "get,$sessionKey")
        return sessions[sessionKey]
    }

    @Synchronized
    fun remove(session: com.hihonor.gamecenter.fallback.core.session.Session): com.hihonor.gamecenter.fallback.core.session.Session? {
        // A new key works here because SessionKey compares all three fields by value.
        val key = com.hihonor.gamecenter.fallback.core.session.SessionKey(
            session.sessionKey, session.callingUid, session.callingPid
        )
        SDKLog.i(TAG, "remove,$key")
        // Returns null when no session is stored under the rebuilt key.
        return sessions.remove(key)
    }

    companion object {
        private const val TAG = "SM"


        val instance: com.hihonor.gamecenter.fallback.core.session.SessionManager
            get() = INSTANCE_HOLDER

        /**
         * Created when the companion object is initialised and shared by every caller of instance.
         */
        private val INSTANCE_HOLDER =
            com.hihonor.gamecenter.fallback.core.session.SessionManager()
    }
}
