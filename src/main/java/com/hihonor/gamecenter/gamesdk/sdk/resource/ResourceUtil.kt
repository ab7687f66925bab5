/*
 * Every lookup goes through getId, which asks the app's resources by name and type and falls back
 * to the caller's id.
 */
package com.hihonor.gamecenter.gamesdk.sdk.resource

import android.content.Context

/**
 * Finds a resource by name in the running app's package, where merging may have given it another
 * id; when the name is not found there the SDK's own id is used.
 */
object ResourceUtil {

    private fun getId(context: Context, name: String, type: String, defaultId: Int): Int {
        // getIdentifier returns 0 when nothing matches, which is why 0 means "use defaultId"; for
        // example, a string name missing from the app gives defaultId back.
        val id = context.resources.getIdentifier(name, type, context.packageName)
        return if (id != 0) id else defaultId
    }

    fun getStringId(context: Context, name: String, defaultId: Int): Int = getId(context, name, "string", defaultId)

    fun getStyleId(context: Context, name: String, defaultId: Int): Int = getId(context, name, "style", defaultId)

    fun getColorId(context: Context, name: String, defaultId: Int): Int = getId(context, name, "color", defaultId)

    fun getLayoutId(context: Context, name: String, defaultId: Int): Int = getId(context, name, "layout", defaultId)

    /**
     * Looks up view ids, whose resource type is "id".
     */
    fun getIdId(context: Context, name: String, defaultId: Int): Int = getId(context, name, "id", defaultId)
}
