// Stand-in for the Honor account SDK's task listener, which is not here. Written from its caller
// AccountLoginUtils.silentSignIn.
package com.hihonor.cloudservice.tasks

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
