/*
 * Shows a short toast from any thread by posting it to the main thread through TaskRunner.
 */
package com.hihonor.gamecenter.fallback.core.utils

import android.widget.Toast
import com.hihonor.gamecenter.fallback.core.App

object ToastUtils {

    fun show(resId: Int) {
        TaskRunner.post {
            Toast.makeText(App.appContext, resId, Toast.LENGTH_SHORT).show()
        }
    }
}
