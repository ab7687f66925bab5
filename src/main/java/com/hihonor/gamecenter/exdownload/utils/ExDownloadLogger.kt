/*
 * Writes tagged messages to the Android log and appends the file and line of the first stack frame
 * whose class name contains the tag. debug and error pass a tag and a level to logInternal, which
 * joins the arguments, looks up the caller location and calls the matching Log method. info always
 * logs at error level under a fixed tag. Nothing is written while enabled is false.
 */
package com.hihonor.gamecenter.exdownload.utils

import android.text.TextUtils
import android.util.Log

object ExDownloadLogger {
    private var enabled: Boolean = false

    fun info(s: String) {
        error("ExDownload", s)
    }

    private fun findCallerElement(className: String): StackTraceElement? {
        val stackTrace = Thread.currentThread().stackTrace
        // Frames are scanned from the top of the current stack, so the match returned is the
        // innermost call whose class name contains className.
        for (e in stackTrace) {
            if (e.className.contains(className)) {
                return e
            }
        }
        return null
    }

    private fun getCallerLocation(className: String): String? {
        val stackTraceElement = findCallerElement(className)
        return stackTraceElement?.let {
            "(" + it.fileName + ":" + it.lineNumber + ")"
        }
    }

    private fun formatMessage(message: String?): String? {
        return message
    }

    private fun logInternal(className: String, level: Int, vararg args: String) {
        if (!enabled) {
            return
        }
        val stringBuilder = StringBuilder()
        // Joins the arguments with ", " and no trailing separator; for example "a" and "b" give
        // "a, b".
        for (i in args.indices) {
            stringBuilder.append(args[i])
            if (i == args.size - 1) {
                break
            }
            stringBuilder.append(", ")
        }
        val callerLocation = getCallerLocation(className)
        // Without a caller location, the tag is prefixed as "tag: text", the tag stands alone if
        // the text is empty, or the text stands alone if the tag is empty. With a location, the
        // text is followed by spaces and "(File.kt:N)".
        val message = if (TextUtils.isEmpty(callerLocation)) {
            val msg = StringBuilder()
            if (!TextUtils.isEmpty(className)) {
                msg.append(className)
                if (!TextUtils.isEmpty(stringBuilder.toString())) {
                    msg.append(": ")
                    msg.append(stringBuilder.toString())
                }
            } else {
                msg.append(stringBuilder.toString())
            }
            msg.toString()
        } else {
            stringBuilder.toString() + "         " + formatMessage(callerLocation)
        }
        // Levels other than the android.util.Log levels VERBOSE to ERROR are dropped silently.
        when (level) {
            Log.VERBOSE -> Log.v(className, message)
            Log.DEBUG -> Log.d(className, message)
            Log.INFO -> Log.i(className, message)
            Log.WARN -> Log.w(className, message)
            Log.ERROR -> Log.e(className, message)
        }
    }

    fun debug(tag: String, s: String) {
        logInternal(tag, Log.DEBUG, s)
    }

    fun error(tag: String, s: String) {
        logInternal(tag, Log.ERROR, s)
    }
}
