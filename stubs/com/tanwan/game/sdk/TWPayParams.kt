// Stand-in for the tanwan host's pay parameters (com.tanwan.game.sdk.TWPayParams), which are not here.
// Written from its caller Tsdk.pay/iapPay: the order and product the host asks the channel to pay.
package com.tanwan.game.sdk

class TWPayParams {
    var orderID: String? = null
    var productId: String? = null
    var productName: String? = null
    var productDesc: String? = null

    /** Price in yuan; Tsdk sends it to billing in fen. */
    var price: Double = 0.0
}
