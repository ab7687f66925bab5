/*
 * Routes a sign-in failure to onChangeFail by default, so implementers need only onSuccess and
 * onChangeFail.
 */
package com.hihonor.gamecenter.fallback.core.interfaces

/**
 * A sign-in listener whose failure arrives as onChangeFail.
 */
interface LoginResultCallback : HonorAccountListener {
    fun onChangeFail(errorCode: Int, errorMsg: String)

    override fun onFailure(errorCode: Int, message: String) {
        onChangeFail(errorCode, message)
    }
}
