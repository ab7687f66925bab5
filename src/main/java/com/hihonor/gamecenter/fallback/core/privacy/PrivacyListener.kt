/*
 * Declares an empty interface with no members, usable only as a marker type.
 */
package com.hihonor.gamecenter.fallback.core.privacy

interface PrivacyListener
