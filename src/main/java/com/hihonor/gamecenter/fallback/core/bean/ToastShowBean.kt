package com.hihonor.gamecenter.fallback.core.bean

/**
 * A toast a session is about to show: its text and how long it stays.
 */
data class ToastShowBean(
    val message: String = "",
    val duration: Int = 0
)
