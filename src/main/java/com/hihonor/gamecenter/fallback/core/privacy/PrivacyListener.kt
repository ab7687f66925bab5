package com.hihonor.gamecenter.fallback.core.privacy

interface PrivacyListener {
    fun onPrivacyResult(agreed: Boolean)
}
