/*
 * Shared preference key strings, kept as constants so every use matches.
 */
package dev.brivivia.hanrivtemp.utils

//OTHER
const val PREF_IS_MIGRATED = "isMigrated"
const val PREF_IS_INITIAL = "isInitial"
const val PREF_IS_PREMIUM = "premium"
const val PREF_PURCHASE_DATE = "purchaseDate"

//SETTING KEY
const val PREF_KEY_GENERAL = "general"
