// Stand-in for the Honor IAP SDK's error (com.hihonor.iap.framework.data.ApiException), which is not
// here. Written from its caller Tsdk (getErrorCode, getMessage).
package com.hihonor.iap.framework.data

class ApiException(val errorCode: Int, message: String?) : Exception(message)
