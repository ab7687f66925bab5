// Stand-in for the tanwan host's role data (com.tanwan.game.sdk.TWUserExtraData), which is not here.
// Written from its caller Tsdk.submitExtraData (data type 3 asks the channel to redeliver purchases).
package com.tanwan.game.sdk

class TWUserExtraData {
    var dataType: Int = 0
    var roleID: String? = null
    var roleName: String? = null
    var roleLevel: String? = null
    var serverID: String? = null
    var serverName: String? = null
    var power: Long = 0
}
