/*
 * Collects log lines from any thread. Each call stamps an entry, appends it to a copy-on-write
 * list and writes it to logcat, then posts delivery to the main looper. Listeners are looked up
 * when the post runs, so one unbound before then misses that entry.
 */
package dev.brivivia.hanrivtemp.logger

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps this process's log entries in memory, writes them to android.util.Log too, and hands each
 * new entry to the bound listeners on the main thread, as it is called from any thread.
 */
object Logger {

    private const val TAG = "HanrivTemp"

    data class LogEntry(val time: Long, val level: Int, val text: String)

    private val logs = CopyOnWriteArrayList<LogEntry>()

    private val listeners = ConcurrentHashMap<String, (LogEntry) -> Unit>()

    /**
     * Lazy, so the Handler is created on the first log call rather than when the object loads.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun i(text: String) = log(Log.INFO, text)

    fun v(text: String) = log(Log.VERBOSE, text)

    fun e(throwable: Throwable) = log(Log.ERROR, Log.getStackTraceString(throwable))

    fun getLogs(): List<LogEntry> = logs.toList()

    fun bindListener(key: String, listener: (LogEntry) -> Unit) {
        // Binding again under the same key replaces the earlier listener.
        listeners[key] = listener
    }

    fun unbindListener(key: String) {
        listeners.remove(key)
    }

    private fun log(level: Int, text: String) {
        val entry = LogEntry(System.currentTimeMillis(), level, text)
        logs.add(entry)
        Log.println(level, TAG, text)
        mainHandler.post {
            listeners.values.forEach { it(entry) }
        }
    }
}
