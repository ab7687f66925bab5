package com.hihonor.gamecenter.gamesdk.sdk

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.Toast

/**
 * used to show the RemoteViews of toast
 * */
class CustomToast(context: Context) : Toast(context) {

    private val container = FrameLayout(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    init {
        // the empty container is the toast view; the remote content is added into it when shown.
        setView(container)
    }

    fun showRemoteViews(remoteViews: RemoteViews) {
        // inflated with the context from AppContextProvider, which must be set before this call.
        // each call adds another child, and the views from earlier calls stay in the container.
        container.addView(remoteViews.apply(AppContextProvider.sAppContext, container))
        super.show()
    }
}
