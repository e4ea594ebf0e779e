/*
 * Serializable row holding a list of cells, any of which may be null.
 */
package dev.brivivia.hanrivtemp.parser

import kotlinx.serialization.Serializable

@Serializable
data class ParsedTableRow(
    val c: List<ParsedTableRowData?>
)
