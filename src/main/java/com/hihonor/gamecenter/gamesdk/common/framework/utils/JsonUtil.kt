/*
 * Wraps one shared Gson instance that turns objects into JSON text and JSON text back into a given
 * class.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.utils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.hihonor.gamecenter.gamesdk.common.framework.utils.logger.Logger

/**
 * JSON through Gson. A text that does not parse gives null.
 */
object JsonUtil {
    private const val TAG = "JsonUtil"

    private val gson = Gson()

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    @JvmStatic
    fun <T> jsonToBean(json: String?, clazz: Class<T>): T? {
        // Null or empty text returns null before Gson is called; only JsonSyntaxException is
        // caught and logged, and other exceptions reach the caller.
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: JsonSyntaxException) {
            Logger.e(TAG, "jsonToBean error: ${e.message}")
            null
        }
    }
}
