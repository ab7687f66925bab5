/*
 * Maps files to content URIs holding their canonical absolute path under a "root" segment, and
 * maps those URIs back to files. getUriForFile and getFileForUri are inverses, so the Provider can
 * resolve any URI the first one built. The Provider opens, types and sizes those files, and
 * refuses every write to its table.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException

/**
 * Shares the SDK's downloaded files with other apps (the package installer) as content URIs of the
 * form content://<authority>/root/<absolute path>, answered by [FileProviderCompat.Provider]
 * (registered in the manifest under "<applicationId>.gcjoint.fileprovider").
 */
object FileProviderCompat {
    private const val ROOT = "root"

    fun getUriForFile(context: Context, authority: String, file: File): Uri {
        return Uri.Builder()
            .scheme("content")
            .authority(authority)
            .appendPath(ROOT)
            .appendEncodedPath(Uri.encode(file.canonicalPath.removePrefix("/"), "/"))
            .build()
    }

    fun getFileForUri(uri: Uri): File {
        val segments = uri.pathSegments
        // Any URI without the leading "root" segment is refused.
        if (segments.isEmpty() || segments[0] != ROOT) {
            throw IllegalArgumentException("Unknown uri: $uri")
        }
        // pathSegments are already decoded, so %20 turns back into a space before the path is
        // rebuilt and made canonical.
        return File("/" + segments.drop(1).joinToString("/")).canonicalFile
    }

    class Provider : ContentProvider() {
        override fun onCreate(): Boolean = true

        /**
         * mode uses Android's string form, for example "r" or "rw".
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
            val file = getFileForUri(uri)
            if (!file.exists()) throw FileNotFoundException(file.path)
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        }

        override fun getType(uri: Uri): String {
            // The type is chosen by name only: a last segment ending in .apk counts as a package
            // archive, and anything else is a plain byte stream.
            return if (uri.lastPathSegment?.endsWith(".apk") == true) {
                "application/vnd.android.package-archive"
            } else {
                "application/octet-stream"
            }
        }

        override fun query(
            uri: Uri, projection: Array<out String>?, selection: String?,
            selectionArgs: Array<out String>?, sortOrder: String?
        ): Cursor {
            val file = getFileForUri(uri)
            // Projection, selection and sort are ignored. The cursor always has one row with the
            // file's name and length, and a missing file gives a length of 0.
            val cursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            cursor.addRow(arrayOf<Any>(file.name, file.length()))
            return cursor
        }

        override fun insert(uri: Uri, values: ContentValues?): Uri? =
            throw UnsupportedOperationException("No external inserts")

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
            throw UnsupportedOperationException("No external deletes")

        override fun update(
            uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?
        ): Int = throw UnsupportedOperationException("No external updates")
    }
}
