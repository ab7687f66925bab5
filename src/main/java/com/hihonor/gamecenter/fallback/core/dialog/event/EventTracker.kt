package com.hihonor.gamecenter.fallback.core.dialog.event

import android.content.Context
import android.content.res.Configuration
import com.hihonor.gamecenter.fallback.core.session.Session

/**
 * Tracks one dialog event (such as E25, the real-name activity shown) with the screen orientation
 * it happened in.
 */
class EventTracker {

    fun track(context: Context, session: Session, eventId: String) {
        val landscape =
            context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        session.reporter.track(eventId, mapOf("landscape" to landscape))
    }
}
