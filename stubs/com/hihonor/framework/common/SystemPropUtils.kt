// Stand-in for the Honor framework's SystemPropUtils (com.hihonor.framework.common.SystemPropUtils),
// which is not here. Written from its caller DeviceUtils.getSystemCountry:
//   getProperty("get", key, "android.os.SystemProperties", default)
// calls the static method [method](key, default) of [className] by reflection; the default when the
// class or method is not there or the call fails.
package com.hihonor.framework.common

object SystemPropUtils {
    @JvmStatic
    fun getProperty(method: String, key: String, className: String, defaultValue: String): String {
        return try {
            val clazz = Class.forName(className)
            val value = clazz.getMethod(method, String::class.java, String::class.java)
                .invoke(null, key, defaultValue)
            value as? String ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }
}
