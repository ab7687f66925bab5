/*
 * Declares three privacy-dialog outcomes: onAgreed, onUpdated, and onDisagreed with an Int click
 * state.
 */
package com.hihonor.gamecenter.fallback.core.privacy

interface PrivacyDialogListener {
    fun onAgreed()

    fun onUpdated()

    fun onDisagreed(clickState: Int)
}
