/*
 * Writes a message, plus the stack trace of any throwable, to Logcat at a chosen level. Long text
 * is split into 1024-character pieces. Output happens only when enabled is true. That value is
 * read once from isLoggingEnabled, and while that method returns false nothing is printed.
 */
package app.util

import android.util.Log

object AppLogger {

    private val enabled = isLoggingEnabled()

    fun logDebug(tag: String, msg: String, throwable: Throwable? = null) {
        printLongLog(1, tag, msg, throwable)
    }

    fun logError(tag: String, msg: String, throwable: Throwable? = null) {
        printLongLog(4, tag, msg, throwable)
    }

    fun logInfo(tag: String, msg: String, throwable: Throwable? = null) {
        printLongLog(2, tag, msg, throwable)
    }

    fun logWarning(tag: String, msg: String, throwable: Throwable? = null) {
        printLongLog(3, tag, msg, throwable)
    }

    fun logDetail(tag: String, msg: String, throwable: Throwable? = null) {
        printLongLog(5, tag, msg, throwable)
    }

    // 1：debug，2：info，3：warn，4：error，其他：verbose
    private fun printByLevel(level: Int, tag: String, msg: String) {
        when (level) {
            1 -> Log.d(tag, msg)
            2 -> Log.i(tag, msg)
            3 -> Log.w(tag, msg)
            4 -> Log.e(tag, msg)
            else -> Log.v(tag, msg)
        }
    }

    private fun printLongLog(level: Int, tag: String, msg: String, throwable: Throwable?) {
        if (enabled) {
            // The message and the throwable's stack trace text are joined on separate lines before
            // the text is split.
            var str = """
                $msg
                ${Log.getStackTraceString(throwable)}
                """.trimIndent()
            val maxLength = 1024
            // Example: a 2500-character text prints as 1024, 1024 and finally 452 characters. Text
            // of exactly 1024 characters skips the loop and prints once.
            if (str.length > maxLength) {
                while (str.length > maxLength) {
                    val substring = str.substring(0, maxLength)
                    printByLevel(level, tag, substring)
                    str = str.substring(substring.length)
                }
            }
            printByLevel(level, tag, str)
        }
    }


    /**
     * @return true：打印日志； false：不打印日志
     */
    private fun isLoggingEnabled(): Boolean {
        return false
    }


}
