/*
 * Process-wide map that lets an activity started by intent find, by key, a listener put here
 * before the launch.
 */
package com.hihonor.gamecenter.fallback.core.update.registry

import com.hihonor.gamecenter.fallback.core.update.InstallListener
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds install listeners by key while InstallHonorIdActivity, which cannot take them in its
 * intent, runs.
 */
object CallbackRegistry {
    private val listeners = ConcurrentHashMap<String, InstallListener>()

    fun put(key: String, listener: InstallListener) {
        listeners[key] = listener
    }

    /**
     * A null key, such as an intent extra that was never set, yields null without a lookup.
     */
    fun get(key: String?): InstallListener? = key?.let { listeners[it] }

    /**
     * Entries stay until removed here, and the object lives as long as the process, so an
     * unremoved listener is held that long.
     */
    fun remove(key: String?) {
        key?.let { listeners.remove(it) }
    }
}
