/*
 * A read-only view of one configuration section, keyed by string. Implementers supply get,
 * contains and the six nullable typed getters. Each overload that takes a default is built on its
 * nullable counterpart.
 */
package com.brivivia.starlight.plugincore.config

interface ConfigCategory {

    operator fun get(key: String): Any?

    fun contains(key: String): Boolean

    fun getInt(key: String): Int?

    fun getInt(key: String, default: Int): Int {
        // Any null from the one-argument getter becomes the default, whatever the reason the
        // implementation returns it. Every overload below works the same way.
        return getInt(key) ?: default
    }

    fun getFloat(key: String): Float?

    fun getFloat(key: String, default: Float): Float {
        return getFloat(key) ?: default
    }

    fun getBoolean(key: String): Boolean?

    fun getBoolean(key: String, default: Boolean): Boolean {
        return getBoolean(key) ?: default
    }

    fun getString(key: String): String?

    fun getString(key: String, default: String): String {
        return getString(key) ?: default
    }

    fun getDouble(key: String): Double?

    fun getDouble(key: String, default: Double): Double {
        return getDouble(key) ?: default
    }

    fun getLong(key: String): Long?

    fun getLong(key: String, default: Long): Long {
        return getLong(key) ?: default
    }
}
