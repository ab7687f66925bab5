/*
 * The private constructor means instances come only from Builder.build, which copies the builder's
 * current values. Null ids become empty strings, so appId and cpId are never null, while the
 * callback may stay null. The setters return the builder for chaining, and one builder can build
 * again after further changes.
 */
package com.hihonor.gamecenter.gcjointsdk.sdk

import com.hihonor.gamecenter.fallback.init.AntiAddictionCallback

/**
 * What the game hands to [GCJointSdk.init]; built with [Builder].
 */
class AppParams private constructor(
    val appId: String,
    val cpId: String,
    val antiAddictionCallback: AntiAddictionCallback?
) {
    class Builder {
        private var appId = ""
        private var cpId = ""
        private var antiAddictionCallback: AntiAddictionCallback? = null

        fun setAppId(appId: String?): Builder = apply { this.appId = appId ?: "" }

        fun setCpId(cpId: String?): Builder = apply { this.cpId = cpId ?: "" }

        fun setAntiAddictionCallback(callback: AntiAddictionCallback?): Builder =
            apply { this.antiAddictionCallback = callback }

        fun build(): AppParams = AppParams(appId, cpId, antiAddictionCallback)
    }
}
