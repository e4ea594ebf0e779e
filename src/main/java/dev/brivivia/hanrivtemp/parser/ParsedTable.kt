/*
 * Serializable holder pairing a table's column descriptions and rows with a header count.
 */
package dev.brivivia.hanrivtemp.parser

import kotlinx.serialization.Serializable

@Serializable
data class ParsedTable(
    val cols: List<ParsedTableCol>,
    val rows: List<ParsedTableRow>,
    val parsedNumHeaders: Int
)
