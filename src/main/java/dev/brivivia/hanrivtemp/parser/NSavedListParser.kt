package dev.brivivia.hanrivtemp.parser

import android.content.Context
import androidx.core.content.edit
import dev.brivivia.hanrivtemp.Session
import dev.brivivia.hanrivtemp.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class NSavedListParser(context: Context) {

    private val pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)

    /**
     * A missing or undecodable stored value yields an empty list instead of failing.
     */
    val list: MutableList<TempData> by lazy {
        try {
            pref.getString(SAVED_KEY, null)?.let {
                Session.json.decodeFromString<ArrayList<TempData>?>(it)
            } ?: arrayListOf()
        } catch (e: Exception) {
            e.printStackTrace()
            arrayListOf()
        }
    }

    // The list is changed under its own monitor, which the save below takes to encode and write it.
    fun push(data: TempData) = synchronized(list) {
        if (list.isNotEmpty()) {
            // Only one entry per day is kept. A push less than a full day (86,400,000 ms) after
            // the last entry's updatedOn is dropped, e.g. 23 h gives days = 0.
            val diff = System.currentTimeMillis() - list.last().updatedOn
            val days = diff / DATE_MILLIS
            if (days >= 1) {
                // Capped at 30 entries, and the oldest entry at index 0 is evicted first.
                if (list.size >= SAVE_LIMIT)
                    list.removeAt(0)
                list.add(data)
            }
        } else list.add(data)
        // Writing runs on the IO dispatcher, and push returns before it finishes. Each save writes
        // the list as it is when it takes the monitor, so the last one writes the newest list.
        CoroutineScope(Dispatchers.IO).launch {
            synchronized(list) {
                pref.edit { putString(SAVED_KEY, Session.json.encodeToString(list)) }
            }
        }
        Logger.v(list.toString())
    }

    // Taking the list's monitor, a pending save writes either before the clear or the cleared list.
    fun clearAllData() = synchronized(list) {
        pref.edit { remove(SAVED_KEY) }
        list.clear()
    }

    fun getAllData(): List<TempData> = list

    companion object {
        private const val PREF_KEY: String = "general"
        private const val SAVED_KEY: String = "nSavedList"
        private const val SAVE_LIMIT: Int = 30
        private const val DATE_MILLIS: Long = 24 * 60 * 60 * 1000
    }
}
