// Stand-in for the Honor account SDK's scope (com.hihonor.cloudservice.support.api.entity.auth.Scope),
// which is not here. Written from its caller AccountSignInOptions.
package com.hihonor.cloudservice.support.api.entity.auth

class Scope(@Suppress("UNUSED_PARAMETER") scopeUri: String)
