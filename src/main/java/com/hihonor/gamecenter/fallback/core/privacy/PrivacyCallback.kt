/*
 * PrivacyManager calls exactly one of these per query, and calls onFinish after a failed query as
 * well.
 */
package com.hihonor.gamecenter.fallback.core.privacy

/**
 * Result of a privacy query: the user must agree to an updated statement, the device has not
 * agreed, or nothing is pending.
 */
interface PrivacyCallback {
    fun onUserUpdate(title: String?, desc: String?)

    fun onNotAgreed()

    fun onFinish()
}
