/*
 * Serializable column description; because pattern defaults to null, decoding accepts input
 * without it.
 */
package dev.brivivia.hanrivtemp.parser

import kotlinx.serialization.Serializable

@Serializable
data class ParsedTableCol(
    val id: String,
    val label: String,
    val type: String,
    val pattern: String? = null
)
