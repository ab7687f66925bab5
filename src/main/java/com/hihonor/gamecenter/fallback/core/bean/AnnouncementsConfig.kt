/*
 * Empty type for the announcements configuration; it has no fields.
 */
package com.hihonor.gamecenter.fallback.core.bean

class AnnouncementsConfig
