/*
 * Shows log entries one per line. pushLog appends an entry and announces only that insertion, and
 * its signature fits a Logger listener.
 */
package dev.brivivia.hanrivtemp.ui.logs

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.logger.Logger
import dev.brivivia.hanrivtemp.utils.formatDate

class LogsRecyclerViewAdapter(val context: Context) : RecyclerView.Adapter<LogsRecyclerViewAdapter.ViewHolder>() {

    var data: MutableList<Logger.LogEntry> = mutableListOf()

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun pushLog(entry: Logger.LogEntry) {
        data.add(entry)
        notifyItemInserted(data.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_log, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = data[position]
        // Example: an INFO entry shows its time formatted by formatDate as HH:mm:ss, then I, then
        // the text. A level outside 0 to 6 shows a question mark.
        holder.text.text = "${entry.time.formatDate("HH:mm:ss")} ${LEVELS.getOrElse(entry.level) { '?' }} ${entry.text}"
    }

    override fun getItemCount(): Int = data.size

    companion object {
        // Indexed by android.util.Log's levels, VERBOSE (2) to ERROR (6)
        private const val LEVELS = "??VDIWE"
    }
}
