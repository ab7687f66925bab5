package com.hihonor.gamecenter.fallback.core.bean

/**
 * A toast a session is about to show.
 */
class ToastShowBean
