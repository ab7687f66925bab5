/*
 * Registry entry for one game package: its session, an optional float dialog listener, and a
 * mutable start count that WebViewRegistry adjusts.
 */
package com.hihonor.gamecenter.fallback.core.activity

import com.hihonor.gamecenter.fallback.core.dialog.listener.FloatDialogListener
import com.hihonor.gamecenter.fallback.core.session.Session

data class WebViewBean(
    val packageName: String,
    val session: Session,
    var startCount: Int,
    val floatDialogListener: FloatDialogListener?,
)
