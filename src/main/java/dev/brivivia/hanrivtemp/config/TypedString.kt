/*
 * Stores setting values as a type name plus text, so a serialized map of strings can bring back
 * Ints, Booleans and the other named types.
 */
package dev.brivivia.hanrivtemp.config

import kotlinx.serialization.Serializable

/**
 * A setting's value as text together with the name of its type, so it is read back as that type.
 */
@Serializable
data class TypedString(val type: String, val value: String) {

    /**
     * The numeric cases throw NumberFormatException on bad text. "Boolean" is true only for "true"
     * in any letter case, and an unknown type name returns the text itself.
     */
    fun cast(): Any = when (type) {
        "Int" -> value.toInt()
        "Long" -> value.toLong()
        "Boolean" -> value.toBoolean()
        "Float" -> value.toFloat()
        "Double" -> value.toDouble()
        else -> value
    }

    /**
     * Null when the stored value is not a T.
     */
    inline fun <reified T> castAs(): T? = cast() as? T

    companion object {
        /**
         * Example: parse(5) gives ("Int", "5"), and cast() returns 5 again. A Short or Char falls
         * through to "String".
         */
        fun parse(value: Any): TypedString = value.toString().typed(
            when (value) {
                is Int -> "Int"
                is Long -> "Long"
                is Boolean -> "Boolean"
                is Float -> "Float"
                is Double -> "Double"
                else -> "String"
            }
        )
    }
}

fun String.typed(type: String): TypedString = TypedString(type, this)
