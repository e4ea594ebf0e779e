/*
 * Bit-flag helpers over Int: flagOf ORs flags, so flagOf(1, 4) is 5.
 */
package dev.brivivia.hanrivtemp.utils

inline fun flagOf(vararg flags: Int): Int =
    flags.fold(0) { acc, flag -> acc.addFlag(flag) }

inline fun Int.addFlag(flag: Int): Int {
    return this or flag
}

inline fun Int.hasFlag(flag: Int): Boolean {
    return this and flag != 0
}
