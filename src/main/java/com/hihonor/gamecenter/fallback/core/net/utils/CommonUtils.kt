/*
 * Small stateless helpers for Gson serialization, empty-string checks, the UTF-8 charset and
 * random UUID strings. appContext reads AppContextProvider on every access instead of caching it,
 * and toJson builds a new Gson instance per call.
 */
package com.hihonor.gamecenter.fallback.core.net.utils

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import java.nio.charset.Charset
import java.util.UUID

object CommonUtils {

    val appContext: Context
        get() = AppContextProvider.sAppContext

    fun toJson(data: Any): String {
        return Gson().toJson(data)
    }

    fun isEmptyString(data: String): Boolean {
        return TextUtils.isEmpty(data)
    }

    fun getUtf8Charset(): Charset {
        return Charset.forName("UTF-8")
    }

    fun randomUuid(): String {
        return UUID.randomUUID().toString()
    }

}
