/*
 * Wraps Android Log calls behind the IS_DEBUG switch and sends exceptions to Firebase Crashlytics.
 * Each public log method checks IS_DEBUG, then hands a level and a message to printLog, which
 * picks the matching Log call. logException also reports the error, and that report does not
 * depend on IS_DEBUG. tagFor and shortenTag build the "IB_"-prefixed tags that the other classes
 * use.
 */
package app.util

import android.text.TextUtils
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object AppLogger {

    /**
     * Every logDebug, logInfo and logError call checks this flag, and while it is false nothing
     * reaches printLog.
     */
    val IS_DEBUG =  false

    var LOG_PREFIX_START = " <<<<<<<<"
    var LOG_PREFIX_END = " >>>>>>>>"

    @JvmStatic
    fun logDebug(tag: String, message: String) {
        if (IS_DEBUG)
            printLog(LogLevel.LOG_LEVEL_DEBUG, tag, message)
    }

    /**
     * Appends LOG_PREFIX_START to the message, so "load" is printed as "load <<<<<<<<";
     * logDebugWithEnd does the same with LOG_PREFIX_END.
     */
    @JvmStatic
    fun logDebugWithStart(tag: String, message: String) {
        if (IS_DEBUG)
            printLog(LogLevel.LOG_LEVEL_DEBUG, tag, message + LOG_PREFIX_START)
    }


    @JvmStatic
    fun logError(tag: String, message: String) {
        if (IS_DEBUG)
            printLog(LogLevel.LOG_LEVEL_ERROR, tag, message)
    }

    /**
     * The error line still depends on IS_DEBUG, but reportException runs on every call.
     */
    @JvmStatic
    fun logException(tag: String, message: String, throwable:Throwable?) {
        logError(tag, message)
        reportException(throwable)
    }

    @JvmStatic
    fun logDebugWithEnd(tag: String, message: String) {
        if (IS_DEBUG)
            printLog(LogLevel.LOG_LEVEL_DEBUG, tag, message + LOG_PREFIX_END)
    }

    @JvmStatic
    fun logInfo(tag: String, message: String) {
        if (IS_DEBUG)
            printLog(LogLevel.LOG_LEVEL_INFO, tag, message)
    }

    @JvmStatic
    fun tagFor(base: Class<*>): String {
        val tag = base.simpleName
        return  shortenTag(tag)
    }


    /**
     * A null error makes the !! throw. That throw, like any Crashlytics failure, is caught,
     * printed and logged at debug level, and is never rethrown.
     */
    fun reportException(error: Throwable?) {
        try {
            FirebaseCrashlytics.getInstance().recordException(error!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.d(AppLogger.tagFor(AppLogger.javaClass), ex.toString())
        }
    }

    /**
     * Tags longer than 20 characters are cut to their first 19, so a 25-character class name
     * becomes IB_ plus 19 characters, while one of exactly 20 is kept whole.
     */
    fun shortenTag(tag: String): String {
        return if (tag.length > 20) {

            val shortTag = tag.substring(0, 19)
            "IB_$shortTag"
        } else {
            "IB_$tag"

        }
    }

    private fun printLog(level: LogLevel, tag: String, message: String) {
        // Skips only when tag and message are both empty; if just one of them is empty, the line
        // is still logged.
        if (TextUtils.isEmpty(tag) && TextUtils.isEmpty(message)) {
            return
        }
        when (level) {
            LogLevel.LOG_LEVEL_VERBOSE -> Log.v(tag, message)
            LogLevel.LOG_LEVEL_DEBUG -> Log.d(tag, message)
            LogLevel.LOG_LEVEL_INFO -> Log.i(tag, message)
            LogLevel.LOG_LEVEL_WARNING -> Log.w(tag, message)
            LogLevel.LOG_LEVEL_ERROR -> Log.e(tag, message)
        }
    }


    private enum class LogLevel {
        LOG_LEVEL_ERROR, LOG_LEVEL_WARNING, LOG_LEVEL_INFO, LOG_LEVEL_DEBUG, LOG_LEVEL_VERBOSE
    }
}
