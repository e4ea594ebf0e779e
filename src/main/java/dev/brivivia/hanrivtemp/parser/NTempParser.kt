/*
 * Fetches a JSON table over HTTP, reads its first row into a TempData, and can push that reading
 * into the shared saved list. retrieve downloads the body and trims it to the inner object.
 * getTemp decodes that object and turns every failure into a null result.
 */
package dev.brivivia.hanrivtemp.parser

import android.content.Context
import dev.brivivia.hanrivtemp.Session
import dev.brivivia.hanrivtemp.logger.Logger
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import org.jsoup.Connection
import org.jsoup.Jsoup
import java.io.IOException

class NTempParser(context: Context) {

    // The process's one log store, which the log screens read and Settings clears.
    private val listParser = Session.savedListParser

    /**
     * Any exception from fetching, trimming or reading the row is caught and gives null. With
     * saveToList false, the reading is only logged.
     */
    fun getTemp(saveToList: Boolean = true): TempData? {
        return try {
            val rawJson = retrieve()
            val data = try {
                Session.json.decodeFromString<ParsedTable>(rawJson)
            } catch (e: SerializationException) {
                e.printStackTrace()
                Logger.e(e)
                // A decode failure returns null from getTemp at once, so the outer catch never
                // sees it.
                return null
            }
            // The date is the formatted text of cell 1 in the first row, and the temperature is
            // cell 3's raw value with "도" removed. A missing row or cell, or text that is not a
            // number, throws.
            val date  = data.rows[0].c[1]!!.f!!
            val temp  = data.rows[0].c[3]!!.v.replace("도", "").toFloat()
            TempData(temp, date).also {
                Logger.i(it.toString())
                if (saveToList)
                    listParser.push(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Throws(IOException::class)
    private fun retrieve(): String  {
        val response = Jsoup.connect(System.getProperty("hanrivtemp.query_url") ?: QUERY_URL).apply {
            method(Connection.Method.GET)
            ignoreContentType(true)
            timeout(TIMEOUT_MILLIS)
        }.execute()
        val code = response.statusCode()
        // Any status other than 200 throws here, and getTemp turns that into null.
        if (code != 200)
            throw IllegalStateException("Server responded with status code: $code")

        // The response wraps the table JSON; keep from the second '{' to the last '}'
        val raw = response.body()!!
        val fIndex = raw.indexOf("{") + 1
        val sIndex = raw.indexOf("{", fIndex)

        // For f({"t":{"r":1}}) the second '{' is at 7 and the last '}' is at 14, so this returns
        // {"r":1}.
        return raw.substring(sIndex, raw.lastIndexOf("}"))
    }

    companion object {
        private const val QUERY_URL = "https://docs.google.com/spreadsheets/d/1LwD3IeItdjugPkstTstwXx-TQM7vs1j8aVqg5EHcFts/gviz/tq?tqx=out:JSON"

        private const val TIMEOUT_MILLIS: Int = 15_000
    }
}
