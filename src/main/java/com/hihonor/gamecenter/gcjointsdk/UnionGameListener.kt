/*
 * GCJointSdk.setUnionGameListener stores this on the heartbeat manager, and passing null clears
 * it.
 */
package com.hihonor.gamecenter.gcjointsdk

/**
 * Told when the platform ends the player's login (heartbeat answered logged out).
 */
interface UnionGameListener {
    fun onLogout(message: String)
}
