// Stand-in for the Honor account SDK's sign-in result
// (com.hihonor.cloudservice.support.account.result.SignInAccountInfo), which is not here. Written from
// its caller AccountLoginUtils (openId, authorizationCode).
package com.hihonor.cloudservice.support.account.result

class SignInAccountInfo(val openId: String, val authorizationCode: String)
