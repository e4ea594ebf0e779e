/*
 * Serializable cell with two string fields; both have defaults, so either may be missing when
 * decoded.
 */
package dev.brivivia.hanrivtemp.parser

import kotlinx.serialization.Serializable

@Serializable
data class ParsedTableRowData(
    val v: String = "",
    val f: String? = null
)
