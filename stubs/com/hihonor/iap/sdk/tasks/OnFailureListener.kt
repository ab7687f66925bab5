// Stand-in for the Honor IAP SDK's task listener (com.hihonor.iap.sdk.tasks.OnFailureListener), which
// is not here. Written from its caller Tsdk.checkNoConsumeGoods.
package com.hihonor.iap.sdk.tasks

import com.hihonor.iap.framework.data.ApiException

fun interface OnFailureListener {
    fun onFailure(e: ApiException)
}
