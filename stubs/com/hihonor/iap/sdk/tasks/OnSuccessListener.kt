// Stand-in for the Honor IAP SDK's task listener (com.hihonor.iap.sdk.tasks.OnSuccessListener), which
// is not here. Written from its caller Tsdk.checkNoConsumeGoods.
package com.hihonor.iap.sdk.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
