// Stand-in for the Honor IAP SDK's pay result (com.hihonor.iap.sdk.bean.PurchaseResultInfo), which is
// not here. Written from its caller Tsdk.iapPay (QuickPayCallback.onSuccess): the purchase as JSON text
// and its signature.
package com.hihonor.iap.sdk.bean

class PurchaseResultInfo(val purchaseProductInfo: String, val purchaseSignature: String)
