// Stand-in for the tanwan host's channel parameters (com.tanwan.game.sdk.TWSDKParams), which are not
// here. Written from its caller Tsdk.getParams: values read by key.
package com.tanwan.game.sdk

class TWSDKParams(params: Map<String, String?> = emptyMap()) {
    private val values = HashMap(params)

    fun put(key: String, value: String?) {
        values[key] = value
    }

    fun getString(key: String): String? = values[key]
}
