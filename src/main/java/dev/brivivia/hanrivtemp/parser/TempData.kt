/*
 * Serializable temperature reading with a text timestamp; updatedOn defaults to the current epoch
 * milliseconds when created.
 */
package dev.brivivia.hanrivtemp.parser

import kotlinx.serialization.Serializable

@Serializable
data class TempData(
    val temp: Float,
    val timestamp: String,
    val updatedOn: Long = System.currentTimeMillis()
)
