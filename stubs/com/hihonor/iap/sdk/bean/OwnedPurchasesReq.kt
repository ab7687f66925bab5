// Stand-in for the Honor IAP SDK's owned-purchases query (com.hihonor.iap.sdk.bean.OwnedPurchasesReq),
// which is not here. Written from its caller Tsdk.checkNoConsumeGoods.
package com.hihonor.iap.sdk.bean

class OwnedPurchasesReq {
    var productType: Int = 0
    var continuationToken: String? = null
}
