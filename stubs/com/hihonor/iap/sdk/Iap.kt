// Stand-in for the Honor IAP SDK's entry (com.hihonor.iap.sdk.Iap), which is not here. Written for the
// SDK's GCJointSdk (launchPayFlow, obtainOwnedPurchases), which pays through an IapClient.
package com.hihonor.iap.sdk

import android.content.Context

object Iap {
    @JvmStatic
    fun getIapClient(context: Context): IapClient = IapClient(context.applicationContext ?: context)
}
