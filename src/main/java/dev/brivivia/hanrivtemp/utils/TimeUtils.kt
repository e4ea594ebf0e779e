/*
 * Formats epoch milliseconds by pattern, in the default locale and time zone.
 */
package dev.brivivia.hanrivtemp.utils

import java.text.SimpleDateFormat
import java.util.Locale

fun Long.formatDate(pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(this)
