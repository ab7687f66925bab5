/*
 * Identifies a session by name, uid and pid together, with value equality so a newly built key
 * finds an entry stored under another instance.
 */
package com.hihonor.gamecenter.fallback.core.session

class SessionKey(
    private val name: String?, //sessionKey
    private val uid: Int, //uid
    private val pid: Int //pid
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || other !is SessionKey) {
            return false
        }
        return name == other.name && uid == other.uid && pid == other.pid
    }

    override fun hashCode(): Int {
        // A null name hashes as 0, so name null, uid 1, pid 2 gives (0*31+1)*31+2 = 33.
        var result = name?.hashCode() ?: 0
        result = result * 31 + uid
        result = result * 31 + pid
        return result
    }

    override fun toString(): String {
        return "name:$name,uid:$uid,pid:$pid"
    }
}
