/*
 * Holds configuration entries as TypedString values grouped by category, read lazily from a JSON
 * file in the given directory. Plain get and set use the general category, and getCategory wraps
 * other categories' live maps. Changes stay in memory until edit runs its block, then push encodes
 * the whole map and writes it on a single-threaded IO scope.
 */
package dev.brivivia.hanrivtemp.config

import dev.brivivia.hanrivtemp.Session
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class GlobalConfig(path: File) {

    companion object {
        private const val DEFAULT_CATEGORY = "general"

        private const val FILE_NAME = "config-$DEFAULT_CATEGORY.json"
    }

    private val flushScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    private var isSaved: Boolean = false

    private var file: File = File(path, FILE_NAME)
    /**
     * Built on first access: if the path is missing or not a file, an empty file is created and
     * the map starts empty, and blank file text also gives an empty map.
     */
    private val configData: MutableMap<String, MutableMap<String, TypedString>> by lazy {
        if (!file.exists() || !file.isFile) {
            file.parentFile?.mkdirs()
            file.createNewFile()
            mutableMapOf()
        } else {
            val rawData = file.readText()
            if (rawData.isBlank()) {
                mutableMapOf()
            } else {
                try {
                    Session.json.decodeFromString<MutableMap<String, MutableMap<String, TypedString>>>(rawData)
                } catch (e: Exception) {
                    e.printStackTrace()
                    file.delete()
                    mutableMapOf()
                }
            }
        }
    }

    fun get(id: String): String? {
        return configData[DEFAULT_CATEGORY]
            ?.get(id)
            ?.value
    }

    fun get(id: String, def: String): String {
        return get(id) ?: def
    }

    /**
     * Only changes memory; the file is written only when edit calls push.
     */
    operator fun set(id: String, value: TypedString) {
        if (DEFAULT_CATEGORY in configData) {
            configData[DEFAULT_CATEGORY]!!.put(id, value)
        } else {
            configData[DEFAULT_CATEGORY] = mutableMapOf(
                id to value
            )
        }
    }

    operator fun set(id: String, value: String) {
        set(id, value.typed("String"))
    }

    /**
     * Adds an empty category if absent, and the wrapper shares the live inner map, so its writes
     * reach configData and the next push.
     */
    fun getCategory(id: String): MutableConfigCategory {
        val data = configData.getOrPut(id) {
            mutableMapOf()
        }
        return MutableConfigCategory(data)
    }

    val configMap: Map<String, Map<String, TypedString>>
        get() = configData

    fun edit(block: GlobalConfig.() -> Unit) {
        block()
        push()
    }

    private fun push() {
        isSaved = true
        // Encoded here, on the thread that changes the map; only the write runs on IO.
        val rawData: String = Session.json.encodeToString(configData)
        // The text was encoded before launch, so each write holds the map as it was at that edit.
        flushScope.launch {
            if (!file.exists()) {
                file.mkdirs()
            }
            if (!file.isFile) {
                file.deleteRecursively()
            }
            file.writeText(rawData)
        }
    }

}
