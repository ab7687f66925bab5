/*
 * A one-method listener that reports a success or failure flag.
 */
package com.hihonor.gamecenter.fallback.core.interfaces

interface BooleanListener {
    fun onResult(isSuccess: Boolean)
}
