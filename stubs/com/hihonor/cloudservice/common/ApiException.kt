// Stand-in for the Honor account SDK's error (com.hihonor.cloudservice.common.ApiException), which is
// not here. Written from its caller AccountLoginUtils (statusCode; 55 = the app is not authorised).
package com.hihonor.cloudservice.common

class ApiException(val statusCode: Int, message: String?) : Exception(message)
