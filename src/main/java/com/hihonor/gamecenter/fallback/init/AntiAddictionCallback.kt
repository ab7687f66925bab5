/*
 * Single-method hook; the interface only signals, and onExit's implementer does the closing.
 */
package com.hihonor.gamecenter.fallback.init

/**
 * Called when the anti-addiction play time has run out and the game must close.
 */
interface AntiAddictionCallback {
    fun onExit()
}
