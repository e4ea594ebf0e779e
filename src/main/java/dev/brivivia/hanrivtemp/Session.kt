/*
 * Holds the JSON settings and two shared objects for the whole process. init must run before
 * either lateinit property is read, or Kotlin throws. Their setters are private, so only init
 * assigns them.
 */
package dev.brivivia.hanrivtemp

import android.content.Context
import dev.brivivia.hanrivtemp.config.GlobalConfig
import dev.brivivia.hanrivtemp.parser.NSavedListParser
import kotlinx.serialization.json.Json

/**
 * The process-wide state, made ready once by GlobalApplication.
 */
object Session {

    /**
     * Lenient and ignoring unknown keys: the sheet sends numbers and keys the data classes don't hold.
     */
    val json = Json {
        isLenient = true
        ignoreUnknownKeys = true
    }

    lateinit var globalConfig: GlobalConfig
        private set

    lateinit var savedListParser: NSavedListParser
        private set

    fun init(context: Context) {
        globalConfig = GlobalConfig(context.filesDir)
        savedListParser = NSavedListParser(context)
    }
}
