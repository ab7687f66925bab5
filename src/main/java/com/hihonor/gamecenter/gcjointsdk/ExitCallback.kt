/*
 * GCJointSdk.exit forwards the type of each dialog choice here unchanged.
 */
package com.hihonor.gamecenter.gcjointsdk

/**
 * Told which choice closed the exit dialog: 1 and 3 exit the game, 0 and 2 keep it running.
 */
interface ExitCallback {
    fun onExit(type: Int)
}
