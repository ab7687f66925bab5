// Stand-in for the tanwan host's HTTP callback (com.tanwan.gamesdk.net.http.CommomCallBack), which is
// not here. Written from its caller Tsdk.consumeGoods.
package com.tanwan.gamesdk.net.http

interface CommomCallBack {
    /** The server answered 2xx: [t] is the response body, [responseId] the id the request was sent under. */
    fun onSucceed(t: String, responseId: String, request: TwHttpRequest)

    /** No answer or a non-2xx status: [code] is the HTTP status, or -1 when nothing was received. */
    fun onFailure(code: Int, msg: String)
}
