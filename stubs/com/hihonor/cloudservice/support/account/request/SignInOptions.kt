// Stand-in for the Honor account SDK's sign-in options
// (com.hihonor.cloudservice.support.account.request.SignInOptions), which are not here. Written from its
// callers AccountSignInOptions and AccountLoginUtils: the client id SignInOptionBuilder collected, the
// only option the sign-in service reads.
package com.hihonor.cloudservice.support.account.request

class SignInOptions internal constructor(val clientId: String?)
