package com.hihonor.gamecenter.fallback.core.config

/**
 * Answer of a config request. Failures arrive at onFailure, which hands on to onFail for callers
 * that implement that form.
 */
interface RequestCallback<T> {
    fun onSuccess(result: T)

    fun onFailure(code: Int, message: String) {
        onFail(code, message)
    }

    fun onFail(errCode: Int, errMsg: String) {}
}
