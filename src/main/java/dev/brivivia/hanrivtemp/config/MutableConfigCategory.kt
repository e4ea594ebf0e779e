/*
 * Presents one category's map of TypedString values as a ConfigCategory, converting on read
 * through cast or castAs and on write through TypedString.parse. It writes straight into the map
 * it wraps, so entries changed through a wrapper from GlobalConfig.getCategory persist on that
 * config's next edit.
 */
package dev.brivivia.hanrivtemp.config

import com.brivivia.starlight.plugincore.config.ConfigCategory

class MutableConfigCategory(val data: MutableMap<String, TypedString>): ConfigCategory {

    override fun contains(key: String): Boolean {
        return data.containsKey(key)
    }

    override fun get(key: String): Any? {
        return data[key]?.cast()
    }

    /**
     * Replaces any existing entry under key with the parsed form of value.
     */
    operator fun set(key: String, value: Any) {
        data[key] = TypedString.parse(value)
    }

    fun remove(key: String) {
        if (key in data) {
            data.remove(key)
        }
    }

    operator fun minusAssign(key: String) = remove(key)

    /**
     * Each typed getter returns null for an absent key, and for a present key castAs converts to
     * the inferred return type.
     */
    override fun getInt(key: String): Int? {
        return data[key]?.castAs()
    }

    override fun getLong(key: String): Long? {
        return data[key]?.castAs()
    }

    override fun getBoolean(key: String): Boolean? {
        return data[key]?.castAs()
    }

    override fun getString(key: String): String? {
        return data[key]?.castAs()
    }

    override fun getFloat(key: String): Float? {
        return data[key]?.castAs()
    }

    override fun getDouble(key: String): Double? {
        return data[key]?.castAs()
    }
}
