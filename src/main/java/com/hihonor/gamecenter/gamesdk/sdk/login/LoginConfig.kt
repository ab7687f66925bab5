/*
 * Process-wide holder, created lazily once, that stores whether sign-in asks for profile access;
 * it stays false until setNeedProfile is called.
 */
package com.hihonor.gamecenter.gamesdk.sdk.login

/**
 * Login options the init answer sets: whether Honor ID sign-in also asks for the profile.
 */
class LoginConfig private constructor() {

    private var needProfile = false

    fun setNeedProfile(needProfile: Boolean) {
        this.needProfile = needProfile
    }

    fun isProfileRequired(): Boolean = needProfile

    companion object {
        @JvmStatic
        val instance: LoginConfig by lazy { LoginConfig() }
    }
}
