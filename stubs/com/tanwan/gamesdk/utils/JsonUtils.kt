// Stand-in for the tanwan host's JSON helper (com.tanwan.gamesdk.utils.JsonUtils), which is not here.
// Written from its caller Tsdk.checkNoConsumeGoods: hands on to Gson; null for text that does not parse.
package com.tanwan.gamesdk.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException

object JsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: JsonParseException) {
            null
        }
    }
}
