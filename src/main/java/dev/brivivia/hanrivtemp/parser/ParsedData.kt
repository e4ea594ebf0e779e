/*
 * Serializable record of version, reqId, status and sig strings plus a ParsedTable.
 */
package dev.brivivia.hanrivtemp.parser

import kotlinx.serialization.Serializable

@Serializable
data class ParsedData(
    val version: String,
    val reqId: String,
    val status: String,
    val sig: String,
    val table: ParsedTable
)
