/*
 * GCJointSdk.init delivers both calls on the main thread, while reportUserGameInfoData passes the
 * callback on unchanged.
 */
package com.hihonor.gamecenter.gcjointsdk

/**
 * Result of an SDK call: the core's answer text on success, its code and message on failure.
 */
interface APICallback {
    fun onSuccess(result: String)

    fun onFailure(errorCode: Int, errorMsg: String)
}
