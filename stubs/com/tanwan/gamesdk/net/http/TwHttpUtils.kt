// Stand-in for the tanwan host's HTTP utility (com.tanwan.gamesdk.net.http.TwHttpUtils), which is not
// here. Written from its caller Tsdk.consumeGoods:
//   TwHttpUtils.getInstance().postV2().url(..).setEncrypt(..).addParams(..).build().execute(callback)
// It makes a real HTTP POST of the params (form encoded).
//
// Setting: the system property "tanwan.http.base" (for example "http://127.0.0.1:8080") replaces the
// scheme, host and port of every URL, so requests go to this machine; path and query are kept. While it
// is unset nothing is sent and the callback gets onFailure(-1, ...): no run calls the host a caller names.
package com.tanwan.gamesdk.net.http

class TwHttpUtils private constructor() {

    fun postV2(): PostBuilder = PostBuilder()

    class PostBuilder internal constructor() {
        private var url: String = ""
        private var encrypt = false
        private val params = LinkedHashMap<String, String?>()

        fun url(url: String): PostBuilder = apply { this.url = url }

        fun setEncrypt(encrypt: Boolean): PostBuilder = apply { this.encrypt = encrypt }

        fun addParams(key: String, value: String?): PostBuilder = apply { params[key] = value }

        fun build(): TwHttpRequest = TwHttpRequest(url, encrypt, LinkedHashMap(params))
    }

    companion object {
        /** The system property that points requests at this machine. */
        const val BASE_PROPERTY = "tanwan.http.base"

        private val instance = TwHttpUtils()

        @JvmStatic
        fun getInstance(): TwHttpUtils = instance
    }
}
