// Stand-in for the Honor account SDK's sign-in options
// (com.hihonor.cloudservice.support.account.request.SignInOptions), which are not here. Written from its
// callers AccountSignInOptions and AccountLoginUtils: what SignInOptionBuilder collected.
package com.hihonor.cloudservice.support.account.request

import com.hihonor.cloudservice.support.api.entity.auth.Scope

class SignInOptions internal constructor(
    val clientId: String?,
    val openIdRequired: Boolean,
    val profileRequired: Boolean,
    val scopes: List<Scope>,
    val reqClientType: String?,
    val loginChannel: String?
)
