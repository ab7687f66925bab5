// Stand-in for the Honor IAP SDK's owned-purchases answer (com.hihonor.iap.sdk.bean.OwnedPurchasesResult),
// which is not here. Written from its caller Tsdk.checkNoConsumeGoods: each purchase as JSON text
// (read back into PurchaseProductInfo) with its signature at the same index.
package com.hihonor.iap.sdk.bean

class OwnedPurchasesResult(val purchaseList: List<String>, val sigList: List<String>)
