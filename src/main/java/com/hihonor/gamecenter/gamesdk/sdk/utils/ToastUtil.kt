/*
 * Shows a short toast with the application context; showToast hands the work to
 * MultipleExecutor.runOnUiThread instead of creating the Toast on the calling thread.
 */
package com.hihonor.gamecenter.gamesdk.sdk.utils

import android.widget.Toast
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.download.MultipleExecutor

object ToastUtil {
    private fun showToastNow(text: String) {
        Toast.makeText(AppContextProvider.sAppContext, text, Toast.LENGTH_SHORT).show()
    }

    fun showToast(text: String) {
        MultipleExecutor.runOnUiThread {
            showToastNow(text)
        }
    }

}
