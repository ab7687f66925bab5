/*
 * Backs a Kotlin delegated property with a SharedPreferences entry: each read of the property
 * calls readValue and each write calls writeValue, with no caching in between. The stored type is
 * chosen at runtime, from the default value on a read and from the written value on a write. Only
 * Float, Int, Long, Boolean and String are supported, and any other type throws
 * IllegalArgumentException.
 */
package com.hihonor.gamecenter.gamesdk.sdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import kotlin.reflect.KProperty

/**
 * 基于Sp的属性委托
 */
class SharedPreferenceDelegate<T>(
    private val fileName: String,
    private val key: String,
    private val defaultValue: T
) {

    /**
     * Stores the entry in the shared "gc_sdk_sp_name" file.
     */
    constructor(key: String, defaultValue: T) : this(
        "gc_sdk_sp_name",
        key,
        defaultValue
    )

    /**
     * Opened when the delegate is constructed, so AppContextProvider.sAppContext must already be
     * set by then.
     */
    private val prefs: SharedPreferences? =
        AppContextProvider.sAppContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(key, defaultValue)
    }


    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writeValue(key, value)
    }
    /**
     * Changes are committed with apply, which writes to disk asynchronously; a read that follows
     * in the same process still sees the new value.
     */
    @Suppress("IMPLICIT_CAST_TO_ANY")
    @SuppressLint("CommitPrefEdits")
    private fun writeValue(name: String, value: T) = prefs?.edit()?.run {
        when (value) {
            is Float       -> putFloat(name, value)
            is Int         -> putInt(name, value)
            is Long        -> putLong(name, value)
            is Boolean     -> putBoolean(name, value)
            is String      -> putString(name, value)
            else           ->
                throw IllegalArgumentException("This type of data cannot be saved!")
        }.apply()
    }

    /**
     * Example: with a default of 0, an absent key reads back as 0 through getInt, while a key
     * stored earlier as a String under the same name makes getInt throw ClassCastException.
     */
    @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
    private fun readValue(name: String, default: T): T {
        prefs?.run {
            val res: Any? = when (default) {
                is Float   -> getFloat(name, default)
                is Int     -> getInt(name, default)
                is Long    -> getLong(name, default)
                is Boolean -> getBoolean(name, default)
                is String  -> getString(name, default)
                else       -> throw IllegalArgumentException("This type of data cannot be saved!")
            }
            return res as T
        }
        return "" as T
    }
}
