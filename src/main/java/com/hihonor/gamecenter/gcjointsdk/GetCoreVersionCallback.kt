/*
 * onFailure carries no detail, and GCJointSdk calls it at once whenever the fallback core runs.
 */
package com.hihonor.gamecenter.gcjointsdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.GetCoreVersionBean

interface GetCoreVersionCallback {
    fun onSuccess(coreVersion: GetCoreVersionBean)

    fun onFailure()
}
