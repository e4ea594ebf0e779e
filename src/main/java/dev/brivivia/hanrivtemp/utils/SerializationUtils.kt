/*
 * Decodes JSON text into a reified type, using the serializer that this Json's serializers module
 * resolves for it.
 */
package dev.brivivia.hanrivtemp.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * Null input text and a decoded JSON null both return defValue.
 */
inline fun <reified T> Json.decode(value: String?, defValue: T): T {
    if (value == null) return defValue

    return decodeFromString<T?>(serializersModule.serializer(), value) ?: defValue
}

inline fun <reified T> Json.decode(value: String): T {
    return decodeFromString(serializersModule.serializer(), value)
}
