// Stand-in for the Honor IAP SDK's pay result (com.hihonor.iap.sdk.bean.PurchaseResultInfo), which is
// not here. Written from its caller Tsdk.iapPay (QuickPayCallback.onSuccess), which reads nothing of it.
package com.hihonor.iap.sdk.bean

class PurchaseResultInfo
