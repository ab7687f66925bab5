// Stand-in for the tanwan host's toast helper (com.tanwan.gamesdk.statistics.util.ToastUtils), which is
// not here. Written from its caller Tsdk.payErrorHandle: shows a short toast on the main thread.
package com.tanwan.gamesdk.statistics.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun toastShow(context: Context?, msg: String?) {
        if (context == null) return
        val appContext = context.applicationContext ?: context
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
