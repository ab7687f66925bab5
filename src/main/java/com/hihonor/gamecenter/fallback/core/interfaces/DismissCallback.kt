/*
 * A listener that signals only that a dismiss happened, with no result.
 */
package com.hihonor.gamecenter.fallback.core.interfaces

interface DismissCallback {
    fun onDismiss()
}
