/*
 * Shared helpers for the Robolectric tests. They give the application, serve canned query
 * responses from local HTTP servers, fake the active network, wait for work on other threads and
 * find, read and click views by text. The app reads its query URL from the hanrivtemp.query_url
 * system property. Sheet and serveRaw set that property, so the most recent call decides what the
 * next fetch gets.
 */
package dev.brivivia.hanrivtemp

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.InetSocketAddress

/**
 * The application Robolectric built for the current test.
 */
val app: GlobalApplication get() = ApplicationProvider.getApplicationContext()

/** The sheet stand-in of stubs/server, serving one row of the given time and temperature. */
object Sheet {
    // A temporary CSV file that the lazily started server reads. Port 0 lets the system pick a
    // free port. The server starts once and every serve call rewrites the same file.
    private val csv: File = File.createTempFile("sheet", ".csv").apply { deleteOnExit() }
    private val server by lazy { SheetServer.start(0, csv.toPath()) }

    fun serve(time: String, temp: String) {
        // A header and one row, with the temperature followed by the degree word as the sheet
        // writes it.
        csv.writeText("날짜,측정시각,지점,수온\n2026-12-15,$time,노량진,${temp}도\n")
        System.setProperty("hanrivtemp.query_url", "http://127.0.0.1:${server.address.port}/tq?tqx=out:JSON")
    }
}

/** A server of this machine that answers every request with the status and body, after hold returns. */
fun serveRaw(status: Int, body: String, hold: () -> Unit = {}) {
    // Port 0 picks a free port. Each call starts a separate server and moves the query URL to it.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // A length of 0 in sendResponseHeaders sends the body chunked, so any length works.
    server.createContext("/") { hold(); it.sendResponseHeaders(status, 0); it.responseBody.use { out -> out.write(body.toByteArray()) } }
    server.start()
    System.setProperty("hanrivtemp.query_url", "http://127.0.0.1:${server.address.port}/")
}

/** Idles the main looper until the condition holds, as the work it waits for runs on other threads. */
fun waitUntil(condition: () -> Boolean) {
    // Gives up after 10 seconds. Each pass idles the main looper so callbacks posted from other
    // threads can run.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The active network's transport, or none for null. */
fun network(transport: Int?) {
    val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // A null transport gives null capabilities, which the app reads as no network.
    val capabilities = transport?.let {
        ShadowNetworkCapabilities.newInstance().also { caps -> shadowOf(caps).addTransportType(it) }
    }
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}

/** Every text shown under the view. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun wifi() = network(NetworkCapabilities.TRANSPORT_WIFI)

/**
 * Searches depth first and returns the first match in preorder, the root included.
 */
fun find(view: View, match: (View) -> Boolean): View? = when {
    match(view) -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
    else -> null
}

/** Clicks the row or button that shows the text. */
fun click(root: View, text: String) {
    // Labels are usually plain text views inside a clickable row. The loop climbs to the first
    // clickable ancestor and clicks it.
    var view = find(root) { it is TextView && it.text.toString() == text } ?: error("$text not shown")
    while (!view.isClickable) view = view.parent as View
    view.performClick()
}
