package com.galmelix.baselibrary.utils

import org.apache.log4j.Level
import org.apache.log4j.Logger
import org.apache.log4j.PatternLayout
import org.apache.log4j.RollingFileAppender
import java.io.File

/**
 * Sends every log4j logger, from DEBUG up, to one file.
 */
class LogConfiguration private constructor(private val logPath: String) {

    companion object {
        /**
         * Under java.io.tmpdir, which Android points at the app's cache directory before the
         * Application is created (and which is the host's temp directory under Robolectric).
         */
        @JvmField
        val DEFAULT_LOG_PATH: String =
            File(System.getProperty("java.io.tmpdir"), "log/app.log").path

        fun obtainDefault(logPath: String): LogConfiguration = LogConfiguration(logPath)
    }

    /**
     * Replaces the root logger's appenders with one writing to logPath (appending, rolled over by
     * size); the file's directory is made when missing.
     */
    fun configure() {
        File(logPath).parentFile?.mkdirs()
        val root = Logger.getRootLogger()
        root.removeAllAppenders()
        root.level = Level.DEBUG
        root.addAppender(RollingFileAppender().apply {
            file = logPath
            layout = PatternLayout("%d %-5p [%t] %c - %m%n")
            activateOptions()
        })
    }
}
