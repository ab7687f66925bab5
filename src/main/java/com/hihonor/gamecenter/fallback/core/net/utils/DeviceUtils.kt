/*
 * Device, locale, country and display helpers held in one process-wide object. Language results
 * start from getSysPreferredLocale. Country results come either from system properties through
 * getSystemCountry or from GrsApp's issue country, which isOverseas and resolveCountryCode also
 * build on. Many helpers read App.appContext, so it must be set before they run. The only mutable
 * state is lastClickTime, which isDoubleClick shares across all callers.
 */
package com.hihonor.gamecenter.fallback.core.net.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.hihonor.framework.common.SystemPropUtils
import com.hihonor.framework.network.grs.GrsApp
import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.gamesdk.common.framework.utils.logger.Logger
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gcjointsdk.androidx.core.text.BidiFormatter
import com.hihonor.gamecenter.gcjointsdk.androidx.core.text.TextDirectionHeuristicsCompat
import java.util.Locale
import java.util.regex.Pattern

object DeviceUtils {

    val instance: DeviceUtils
        get() = this

    /**
     * Starts at 0, so the first isDoubleClick call reports no double click.
     */
    private var lastClickTime: Long = 0
    private const val DOUBLE_CLICK_TIME_SPAN = 1000

    private val TAG = DeviceUtils::class.java.simpleName

    /**
     * Chinese maps to zh-TW or zh-HK by country and to zh-CN otherwise; other languages pass
     * through as their bare code (e.g. "en"), and an empty language defaults to zh-CN.
     */
    fun getSysLanguage(): String {
        var language = getSysPreferredLocale().language
        val country = getSysPreferredLocale().country
        if ("zh" == language) {
            language = when (country) {
                "TW" -> "zh-TW"
                "HK" -> "zh-HK"
                else -> "zh-CN"
            }
        } else {
            if (language.isEmpty()) language = "zh-CN"
        }
        return language
    }

    fun isNumeric(str: String?): Boolean {
        // The blank check comes first because "[0-9]*" also matches an empty string, which would
        // otherwise count as numeric.
        if (isBlank(str)) return false
        val pattern: Pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(str).matches()
    }

    fun isHonorBrand(): Boolean {
        // Upper-cases with Locale.ROOT so the match does not depend on the device locale's casing
        // rules.
        val brand = Build.BRAND.uppercase(Locale.ROOT)
        return TextUtils.equals("HONOR", brand) || TextUtils.equals("RONGYAO", brand)
    }

    fun getScreenWidth(context: Context):Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        // getRealMetrics reports the full display size, including areas such as the navigation
        // bar, not just the app's usable area.
        wm.defaultDisplay.getRealMetrics(dm)
        return dm.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getRealMetrics(dm)
        return dm.heightPixels
    }

    fun isRtl(context: Context?): Boolean {
        // A null context falls back to App.appContext.
        val c = context ?: App.appContext
        return View.LAYOUT_DIRECTION_RTL == c.resources.configuration.layoutDirection
    }

    fun getSysPreferredLocale(): Locale {
        // Before API 24 there is no LocaleList, so the default Locale is used; from API 24 on, the
        // first entry of the user's ordered locale list is used.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Locale.getDefault()
        } else LocaleList.getDefault()[0]
    }

    /**
     * 判断当前点击事件 是否是快速点击
     *
     * @return 返回值
     */
    fun isDoubleClick(): Boolean {
        val nowTime = System.currentTimeMillis()
        // True when less than 1000 ms has passed since the previous call; the timestamp is updated
        // even for blocked calls, so taps every 500 ms keep being rejected after the first.
        val isBlock: Boolean = nowTime - lastClickTime < DOUBLE_CLICK_TIME_SPAN
        lastClickTime = nowTime
        return isBlock
    }

    /**
     * 解析文件大小 B MB 等
     */
    fun formatFileSize(size: Long): String {
        val KB = 1 * 1024L
        val MB = 1 * 1024 * KB
        val GB = 1 * 1024 * MB
        // Thresholds are binary; KB and MB values above 100 show no decimals, others show one,
        // e.g. 1536 gives "1.5 KB" and 157286400 gives "150 MB".
        return when {
            size >= GB -> "%.1f GB".format(size.toFloat() / GB)
            size in MB..<GB -> {
                //大于1M小于1G
                val mb = size.toFloat() / MB
                if (mb > 100) {
                    "%.0f MB".format(mb)
                } else {
                    "%.1f MB".format(mb)
                }
            }

            // The comparison is strictly greater than one KB, so exactly 1024 falls through to the
            // byte branch as "1024 B".
            size > KB -> {
                //大于1K小于1M
                val kb = size.toFloat() / KB
                if (kb > 100) {
                    "%.0f KB".format(kb)
                } else {
                    "%.1f KB".format(kb)
                }
            }

            else -> {
                "%d B".format(size)
            }
        }
    }

    /**
     * 字符串转成long型
     */
    fun parseLongOrZero(versionCode: String): Long {
        // Empty input and anything toLong rejects, such as "12a" or a value beyond Long range,
        // give 0 instead of throwing.
        return if (TextUtils.isEmpty(versionCode)) 0 else try {
            versionCode.toLong()
        } catch (e: Throwable) {
            0
        }
    }

    fun getLanguageTag(): String {
        var language = getSysPreferredLocale().language
        val languageTag = getSysPreferredLocale().toLanguageTag()
        val country = getSysPreferredLocale().country
        if ("zh" == language) {
            // Unlike getSysLanguage, this decides by script subtag: Hans gives zh-CN, and Hant
            // gives zh-HK for HK or MO and zh-TW for any other country. A Chinese tag with no
            // script gives zh-CN whatever its country.
            language = if (languageTag.contains("Hans")) {
                "zh-CN"
            } else if (languageTag.contains("Hant")) {
                if (country == "HK" || country == "MO") {
                    "zh-HK"
                } else {
                    "zh-TW"
                }
            } else {
                "zh-CN"
            }
        } else {
            if (language.isEmpty()) language = "zh-CN"
        }
        SDKLog.d(TAG, "language：$language")
        return language
    }

    fun getCountryCode(): String {
        var countryCode = getSystemCountry()
        // The UNKNOWN placeholder from getSystemCountry becomes CN, and the normal marker becomes
        // MY; any other code, including gb, is returned unchanged.
        if (TextUtils.equals("UNKNOWN", countryCode)) {
            countryCode = "CN"
        } else if (TextUtils.equals("normal", countryCode)) {
            countryCode = "MY"
        }
        return countryCode
    }

    fun getIssueCountryCodeDefault(): String {
        return getIssueCountryCode()
    }

    fun resolveCountryCode(countryCodeFromStorage: String, fromServer: Boolean): String {
        return if (isOverseas()) {
            // Overseas devices use the stored code only when it came from the server and is
            // non-empty, and otherwise use GrsApp's issue country; devices whose issue country is
            // CN always get CN.
            if (!fromServer || TextUtils.isEmpty(countryCodeFromStorage)) {
                getIssueCountryCode()
            } else countryCodeFromStorage
        } else "CN"
    }

    fun getIssueCountryCode(): String {
        return GrsApp.getInstance().getIssueCountryCode(App.appContext)
    }

    private fun getSystemCountry(): String {
        var country = "UNKNOWN"
        // Reads msc.sys.country first and falls back to ro.hw.country only while the result is
        // still the UNKNOWN default.
        country = SystemPropUtils.getProperty("get", "msc.sys.country", "android.os.SystemProperties", country)
        if ("UNKNOWN" == country) {
            country = SystemPropUtils.getProperty("get", "ro.hw.country", "android.os.SystemProperties", country)
        }
        // eu and la collapse to UNKNOWN, uk is rewritten to gb, and normal is returned as is
        // despite its length; anything null or not exactly two characters becomes UNKNOWN.
        if (TextUtils.equals("eu", country) || TextUtils.equals("la", country)) {
            country = "UNKNOWN"
        } else if (TextUtils.equals("uk", country)) {
            SDKLog.i(TAG, "special country of UK to map GB.")
            country = "gb"
        } else if (TextUtils.equals("normal", country)) {
            return country
        } else if (country == null || country.length != 2) {
            country = "UNKNOWN"
        }
        return country
    }

    /**
     * 判断是否是http或者https
     */
    fun isHttpUrl(url: String?): Boolean {
        if (url == null || url.isEmpty()) return false
        // Only the scheme is checked, case-insensitively, so an upper-case HTTPS scheme passes; a
        // string with no scheme yields a null scheme and false.
        val scheme = Uri.parse(url).scheme
        return scheme.equals("http", true) || scheme.equals("https", true)
    }

    /**
     * 字符串转换成int
     */
    fun parseIntOrZero(versionCode: String): Int {
        return if (TextUtils.isEmpty(versionCode)) 0 else try {
            versionCode.toInt()
        } catch (e: Throwable) {
            0
        }
    }

    /**
     * 检测系统是否是海外版
     */
    fun isOverseas(): Boolean {
        return !TextUtils.equals(getIssueCountryCode(), "CN")
    }

    /**
     * 检测系统是否是深色模式
     */
    fun isDarkMode(): Boolean {
        // Masks uiMode with UI_MODE_NIGHT_YES; any set bit of that mask counts as dark mode.
        return App.appContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_YES != 0
    }

    /**
     * 检测当前是否已安装应用市场
     */
    fun isAppMarketInstalled(): Boolean {
        return isPackageInstalled("com.hihonor.appmarket")
    }

    /**
     * 检测当前是否已安装游戏中心
     */
    fun isGameCenterInstalled(): Boolean {
        return isPackageInstalled("com.hihonor.gamecenter")
    }

    fun isHonorIdInstalled(): Boolean {
        return isPackageInstalled("com.hihonor.id")
    }

    /**
     * 检测当前是否已安装
     */
    private fun isPackageInstalled(pkgName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for an absent package, which is turned into
        // false.
        val packageInfo: PackageInfo? = try {
            App.appContext.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return packageInfo != null
    }


    /**
     * dp转px
     */
    fun dpToPx(dp: Float): Int {
        val density: Float = App.appContext.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds non-negative values to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (dp * density + 0.5f).toInt()
    }

    /**
     * dp转px
     */
    fun dpToPxInt(dp: Int): Int {
        val density: Float = App.appContext.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    fun dpToPxWithContext(context: Context, dp: Float): Int {
        val density: Float = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * px转dp
     */
    fun pxToDp(px: Float): Int {
        val density: Float = App.appContext.resources.displayMetrics.density
        // Uses the same rounding in the other direction: 28 px at density 2.75 gives about 10.18 +
        // 0.5, truncated to 10 dp.
        return (px / density + 0.5f).toInt()
    }

    fun sanitizeString(sourceStr: String?): String {
        return if (sourceStr == null) "" else {
            // The literal text "null" or "NULL" is treated like a null reference and returns an
            // empty string; other casings such as "Null" pass through.
            if (TextUtils.equals("null", sourceStr) || TextUtils.equals("NULL", sourceStr)) "" else sourceStr
        }
    }

    /**
     * 隐藏状态栏和导航栏（沉浸模式）
     * @param view
     */
    fun setImmersiveMode(view: View?) {
        view?.let {
            try {
                // Sticky immersive mode hides the status and navigation bars, which reappear
                // briefly on a swipe. A null view does nothing, and exceptions are swallowed.
                it.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 设置intent  packageName
     */
    fun setIntentPackage(intent: Intent, packageName: String): Boolean {
        // Returns whether setPackage completed; a thrown error is logged and reported as false
        // instead of propagating.
        try {
            intent.setPackage(packageName)
            return true
        } catch (e: Throwable) {
            Logger.e(TAG, "setPackage error: " + e.message)
        }
        return false
    }

    @JvmStatic
    fun isBlank(value: String?): Boolean {
        // Trimming every character at or below the space code point also removes tabs, newlines
        // and other control characters, so "\t\n" counts as blank.
        return value.isNullOrEmpty() || value.trim { it <= ' ' }.isEmpty()
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the platform has no dimension with this name, which is
        // reported as a height of 0.
        val resourceId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    fun wrapForRtl(context: Context?, s: String?): String? {
        // A non-empty string is wrapped by BidiFormatter only in right-to-left layouts; otherwise
        // the input, including null or empty, comes back unchanged.
        if (isRtl(context) && !s.isNullOrEmpty()) {
            return BidiFormatter.getInstance().unicodeWrap(s, TextDirectionHeuristicsCompat.a)
        }
        return s
    }
}
