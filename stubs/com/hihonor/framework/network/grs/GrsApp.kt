// Stand-in for the Honor GRS library's GrsApp (com.hihonor.framework.network.grs.GrsApp), which is not
// here. Written from its caller DeviceUtils.getIssueCountryCode: the issue country code, taken here
// from the locale (the context's configuration, else the default locale), upper case; "UNKNOWN" when
// the locale names no country.
package com.hihonor.framework.network.grs

import android.content.Context
import java.util.Locale

class GrsApp private constructor() {

    fun getIssueCountryCode(context: Context?): String {
        val locales = context?.resources?.configuration?.locales
        val locale = if (locales != null && !locales.isEmpty) locales[0] else Locale.getDefault()
        val country = locale.country
        return if (country.isNullOrEmpty()) "UNKNOWN" else country.uppercase(Locale.ROOT)
    }

    companion object {
        private val instance = GrsApp()

        @JvmStatic
        fun getInstance(): GrsApp = instance
    }
}
