// Stand-in for the Honor IAP SDK's purchase data (com.hihonor.iap.sdk.bean.PurchaseProductInfo), which
// is not here. Written from its caller Tsdk (getPurchaseState, getPurchaseToken; also read from JSON by
// Gson, so it keeps a no-argument constructor).
package com.hihonor.iap.sdk.bean

class PurchaseProductInfo {
    var productId: String? = null
    var productType: Int = 0

    /** 0 = paid. */
    var purchaseState: Int = -1
    var purchaseToken: String? = null
}
