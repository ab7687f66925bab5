// Stand-in for the Honor IAP SDK's pay request (com.hihonor.iap.sdk.bean.ProductOrderIntentWithPriceReq),
// which is not here. Written from its caller Tsdk.iapPay.
package com.hihonor.iap.sdk.bean

class ProductOrderIntentWithPriceReq {
    var productType: Int = 0
    var productId: String? = null
    var productName: String? = null
    var productDesc: String? = null
    var currency: String? = null

    /** In the currency's smallest unit (fen for CNY). */
    var price: Long = 0
    var bizOrderNo: String? = null
    var developerPayload: String? = null
}
