// Stand-in for the Honor IAP SDK's client (com.hihonor.iap.sdk.IapClient), which is not here. Written
// from its callers Tsdk (QuickPayCallback) and GCJointSdk (launchPayFlow, obtainOwnedPurchases).
//
// There is no billing service here, so it answers unpaid: launchPayFlow fails with [IapClient.UNPAID]
// (or [IapClient.PRODUCT_ID_INVALID] when the request names no product),
// and obtainOwnedPurchases finds nothing. Only a test's own call changes that, through the test-only
// [IapClient.setTestPurchases] (owned, unconsumed purchases; a pay for such a product fails with 10406)
// and [IapClient.approveNextTestPay] (the next pay completes as paid).
// Signatures are SHA-256 digests of the purchase JSON: the stand-in has no signing key.
package com.hihonor.iap.sdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.hihonor.iap.framework.data.ApiException
import com.hihonor.iap.sdk.bean.OwnedPurchasesReq
import com.hihonor.iap.sdk.bean.OwnedPurchasesResult
import com.hihonor.iap.sdk.bean.ProductOrderIntentWithPriceReq
import com.hihonor.iap.sdk.bean.PurchaseProductInfo
import com.hihonor.iap.sdk.bean.PurchaseResultInfo
import com.hihonor.iap.sdk.tasks.Task
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class IapClient internal constructor(private val context: Context) {

    interface QuickPayCallback {
        fun onSuccess(purchaseResultInfo: PurchaseResultInfo, purchaseProductInfo: PurchaseProductInfo)

        fun onFail(e: ApiException)
    }

    /** Answers on the main thread, after this call returns. */
    fun launchPayFlow(activity: Activity, req: ProductOrderIntentWithPriceReq, callback: QuickPayCallback) {
        Log.i(TAG, "launchPayFlow product=${req.productId} price=${req.price} ${req.currency} order=${req.bizOrderNo}")
        val owned = testPurchases.any { it.productId == req.productId && it.productType == req.productType }
        val main = Handler(Looper.getMainLooper())
        when {
            req.productId.isNullOrEmpty() -> main.post {
                callback.onFail(ApiException(PRODUCT_ID_INVALID, "product id is missing"))
            }
            owned -> main.post {
                callback.onFail(ApiException(OWNED_NOT_CONSUMED, "product ${req.productId} is owned and not consumed"))
            }
            approveNext.getAndSet(false) -> {
                val info = PurchaseProductInfo().apply {
                    productId = req.productId
                    productType = req.productType
                    purchaseState = 0
                    purchaseToken = UUID.randomUUID().toString()
                }
                main.post { callback.onSuccess(PurchaseResultInfo(), info) }
            }
            else -> main.post {
                callback.onFail(ApiException(UNPAID, "not paid: no billing service on this device"))
            }
        }
    }

    fun obtainOwnedPurchases(req: OwnedPurchasesReq): Task<OwnedPurchasesResult> {
        val list = testPurchases.filter { it.productType == req.productType }.map { gson.toJson(it) }
        Log.i(TAG, "obtainOwnedPurchases type=${req.productType}: ${list.size}")
        return Task.forResult(OwnedPurchasesResult(list, list.map { digest(it) }))
    }

    companion object {
        private const val TAG = "IapClient"

        /** The stand-in's code for a pay that was not paid (Tsdk treats it as a failure). */
        const val UNPAID = 10400

        /** The request names no product. */
        const val PRODUCT_ID_INVALID = 10407

        /** The product is owned and not consumed yet. */
        const val OWNED_NOT_CONSUMED = 10406

        private val gson = Gson()
        private val testPurchases = CopyOnWriteArrayList<PurchaseProductInfo>()
        private val approveNext = AtomicBoolean(false)

        /** Test-only: the owned, unconsumed purchases obtainOwnedPurchases answers with (empty clears). */
        @JvmStatic
        fun setTestPurchases(purchases: List<PurchaseProductInfo>) {
            testPurchases.clear()
            testPurchases.addAll(purchases)
        }

        /** Test-only: the next launchPayFlow completes as paid (purchase state 0, a fresh token). */
        @JvmStatic
        fun approveNextTestPay() {
            approveNext.set(true)
        }

        private fun digest(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
    }
}
