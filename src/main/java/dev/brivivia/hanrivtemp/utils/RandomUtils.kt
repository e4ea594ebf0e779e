/*
 * Returns true with roughly the given percent chance, never outside 1..100.
 */
package dev.brivivia.hanrivtemp.utils

import java.util.Random

fun percent(percent: Int): Boolean {
    if (percent !in 1..100) return false
    if (percent == 100) return true
    return Random().nextDouble() * 100 < percent
}
